/*
 * Replays a proceed from around advice into the resequenceDailyReportHumanResourceSetting body,
 * using the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure79 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure79(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The receiver and every other argument come from captured state, so run's array is
        // unused; slots 1 and 2 are unboxed ints, and null is returned.
        DailyReportIFImpl.resequenceDailyReportHumanResourceSetting_aroundBody78((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
