/*
 * Passes a stored updateScheduleActivity call to updateScheduleActivity_aroundBody292 when around
 * advice proceeds.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure293 extends AroundClosure {

    public TaskIFImpl$AjcClosure293(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value comes from state, receiver included. Slots 1 to 4 and 6 to 8 are unboxed to
        // int, 5 is a String and 9 is unboxed to float. Null is returned because the body is void.
        TaskIFImpl.updateScheduleActivity_aroundBody292((TaskIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String) state[5], Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), Conversions.floatValue(state[9]), (JoinPoint) state[10]);
        return null;
    }
}
