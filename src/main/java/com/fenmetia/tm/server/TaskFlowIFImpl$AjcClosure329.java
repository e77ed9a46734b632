/*
 * Lets around advice proceed into deleteToDo_aroundBody328 by unpacking the nine saved values from
 * the closure state, and always returns null to the advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure329 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure329(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 are both cast to TaskFlowIFImpl, and slots 2 to 6 are unboxed ints.
        TaskFlowIFImpl.deleteToDo_aroundBody328((TaskFlowIFImpl)state[0],(TaskFlowIFImpl)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),Conversions.intValue(state[6]),(java.util.List)state[7],(JoinPoint)state[8]);
        return null;
    }
}
