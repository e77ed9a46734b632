/*
 * Resumes createStateDef_aroundBody38 for AspectJ around advice and returns its int result boxed
 * as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure39 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from slot 0 of run's array. State slots 1 to 22 hold two ints, two
        // strings, three ints, seven strings, a boolean at slot 15 unboxed by
        // Conversions.booleanValue, five strings, an int and the join point.
        return Conversions.intObject(TaskFlowIFImpl.createStateDef_aroundBody38((TaskFlowIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), (String) state[8], (String) state[9], (String) state[10], (String) state[11], (String) state[12], (String) state[13], (String) state[14], Conversions.booleanValue(state[15]), (String) state[16], (String) state[17], (String) state[18], (String) state[19], (String) state[20], Conversions.intValue(state[21]), (JoinPoint) state[22]));
    }
}
