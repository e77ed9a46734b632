/*
 * Lets around advice proceed into a createDailyReportModLogs body that takes three ints and a
 * CharSequence, and returns its int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure189 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure189(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // This variant uses six slots: ints at 1 to 3, the CharSequence at 4 and the join point at
        // 5. The int result is boxed with Conversions.intObject.
        return Conversions.intObject(DailyReportIFImpl.createDailyReportModLogs_aroundBody188((DailyReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (CharSequence)state[4], (JoinPoint) state[5]));
    }
}
