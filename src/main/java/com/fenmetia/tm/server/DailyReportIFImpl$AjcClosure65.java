/*
 * Replays the captured argument array into the deleteDailyReportContractor body when around advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure65 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure65(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Every slot comes from captured state and run's own array is unused; the three int slots
        // are unboxed, and null is returned because the body is void.
        DailyReportIFImpl.deleteDailyReportContractor_aroundBody64((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
