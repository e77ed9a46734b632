/*
 * Replays a proceed from around advice into the resequenceDailyReportHumanResourceSetting body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure77 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure77(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The receiver is taken from run's array and the remaining arguments from captured state;
        // the ints in slots 1 and 2 are unboxed before the void call.
        DailyReportIFImpl.resequenceDailyReportHumanResourceSetting_aroundBody76((DailyReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
