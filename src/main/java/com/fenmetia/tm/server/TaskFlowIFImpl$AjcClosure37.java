/*
 * Lets around advice proceed into createStateDef_aroundBody36 and returns its int result boxed by
 * Conversions.intObject, since run must return an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure37 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure37(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // All twenty values come from the saved state, including the instance at slot 0. Slots 1,
        // 2, 5, 6, 7 and 18 are unboxed ints, slots 3, 4 and 8 to 17 are Strings, and slot 19 is
        // the JoinPoint.
        return Conversions.intObject(TaskFlowIFImpl.createStateDef_aroundBody36((TaskFlowIFImpl)state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),(java.lang.String)state[3],(java.lang.String)state[4],Conversions.intValue(state[5]),Conversions.intValue(state[6]),Conversions.intValue(state[7]),(java.lang.String)state[8],(java.lang.String)state[9],(java.lang.String)state[10],(java.lang.String)state[11],(java.lang.String)state[12],(java.lang.String)state[13],(java.lang.String)state[14],(java.lang.String)state[15],(java.lang.String)state[16],(java.lang.String)state[17],Conversions.intValue(state[18]),(JoinPoint)state[19]));
    }
}
