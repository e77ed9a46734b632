/*
 * Resumes deleteStateTransitions_aroundBody60 for AspectJ around advice and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure61 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure61(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State order: receiver in slot 0, three ints in slots 1 to 3 unboxed by
        // Conversions.intValue, join point in slot 4.
        TaskFlowIFImpl.deleteStateTransitions_aroundBody60((TaskFlowIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
