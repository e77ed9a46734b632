/*
 * Lets AspectJ around advice continue into the deleteDailyReportQuestionSetting body by replaying
 * the arguments saved in the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure149 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure149(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the receiver, slots 1 to 3 are unboxed ints and slot 4 is the join point. The
        // call is a plain statement, so the advice gets null.
        DailyReportIFImpl.deleteDailyReportQuestionSetting_aroundBody148((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
