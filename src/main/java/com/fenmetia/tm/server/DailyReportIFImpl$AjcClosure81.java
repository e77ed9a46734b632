/*
 * Replays a proceed from around advice into the resequenceDailyReportHumanResourceSetting body,
 * taking each argument from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure81 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure81(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Two DailyReportIFImpl slots lead the array, followed by two boxed ints, the form setting
        // and the join point; run returns null.
        DailyReportIFImpl.resequenceDailyReportHumanResourceSetting_aroundBody80((DailyReportIFImpl) state[0], (DailyReportIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
