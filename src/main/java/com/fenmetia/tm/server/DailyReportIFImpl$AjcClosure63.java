/*
 * Replays the captured arguments into the deleteDailyReportContractor body when around advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure63 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure63(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The receiver is read from run's array, and the three ints and the join point from state;
        // the body is void, so run returns null.
        DailyReportIFImpl.deleteDailyReportContractor_aroundBody62((DailyReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
