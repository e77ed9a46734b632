/*
 * Replays a proceed from around advice into the batchDeleteDailyReportHumanResourceSetting body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure83 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure83(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The receiver is read from run's array; the two ints, the form setting and the join point
        // come from state, and run returns null.
        DailyReportIFImpl.batchDeleteDailyReportHumanResourceSetting_aroundBody82((DailyReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
