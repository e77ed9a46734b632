/*
 * Lets around advice proceed into a createDailyReportModLogs body and return its int result in
 * boxed form.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure17 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 to 4 are unboxed ints, slot 5 a CharSequence and slot 6 the join point.
        // Conversions.intObject boxes the int result because run must return an Object.
        return Conversions.intObject(DailyReportIFImpl.createDailyReportModLogs_aroundBody16((DailyReportIFImpl) state[0], (DailyReportIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (CharSequence)state[5], (JoinPoint) state[6]));
    }
}
