/*
 * Resumes createStateDef_aroundBody40 for AspectJ around advice and returns its int result boxed
 * by Conversions.intObject.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure41 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure41(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Layout of the 23 slots: receiver, two ints, two strings, three ints, seven strings, a
        // boolean at slot 15, five strings, an int at slot 21 and the join point at slot 22.
        return Conversions.intObject(TaskFlowIFImpl.createStateDef_aroundBody40((TaskFlowIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), (String) state[8], (String) state[9], (String) state[10], (String) state[11], (String) state[12], (String) state[13], (String) state[14], Conversions.booleanValue(state[15]), (String) state[16], (String) state[17], (String) state[18], (String) state[19], (String) state[20], Conversions.intValue(state[21]), (JoinPoint) state[22]));
    }
}
