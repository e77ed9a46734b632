/*
 * A second closure for getDailyReportActualFinishedRate. It reads the receiver, three ints and the
 * join point from state slots 0 to 4.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure181 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure181(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Three int slots are unboxed on the way in, and the float result is boxed on the way out
        // for the advice.
        return Conversions.floatObject(DailyReportIFImpl.getDailyReportActualFinishedRate_aroundBody180((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
