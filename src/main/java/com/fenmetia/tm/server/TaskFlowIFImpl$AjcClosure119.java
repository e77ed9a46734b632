/*
 * Carries the same five ints and List as the Closure117 wrapper, passed to
 * deleteToDo_aroundBody118 with the receiver from state[0].
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure119 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure119(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Because args is unused, whatever object was placed in state[0] becomes the target of the
        // call.
        TaskFlowIFImpl.deleteToDo_aroundBody118((TaskFlowIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (List) state[6], (JoinPoint) state[7]);
        return null;
    }
}
