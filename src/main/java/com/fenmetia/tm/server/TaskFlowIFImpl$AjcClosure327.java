/*
 * Lets around advice proceed into resetTaskFlow_aroundBody326 by unpacking the argument array held
 * in the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure327 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure327(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 2 is unboxed to int with Conversions, and the slot order must match the body's
        // parameters, ending with the JoinPoint at slot 6.
        TaskFlowIFImpl.resetTaskFlow_aroundBody326((TaskFlowIFImpl)state[0],(com.fenmetia.tm.data.Company)state[1],Conversions.intValue(state[2]),(com.fenmetia.tm.data.Project)state[3],(Object)state[4],(com.fenmetia.tm.data.StateInstance)state[5],(JoinPoint)state[6]);
        return null;
    }
}
