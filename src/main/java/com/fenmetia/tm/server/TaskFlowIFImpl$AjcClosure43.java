/*
 * Resumes createStateDef_aroundBody42 for AspectJ around advice and returns its int result boxed
 * as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure43 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure43(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both TaskFlowIFImpl. Then come two ints, two strings, three ints, ten
        // strings at slots 9 to 18, an int at slot 19 and the join point at slot 20. No slot holds
        // a boolean.
        return Conversions.intObject(TaskFlowIFImpl.createStateDef_aroundBody42((TaskFlowIFImpl) state[0], (TaskFlowIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (String) state[5], Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (String) state[9], (String) state[10], (String) state[11], (String) state[12], (String) state[13], (String) state[14], (String) state[15], (String) state[16], (String) state[17], (String) state[18], Conversions.intValue(state[19]), (JoinPoint) state[20]));
    }
}
