/*
 * Variant of the updateToDoSummary wrapper that calls updateToDoSummary_aroundBody130 with the
 * receiver from state[0].
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure131 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure131(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Slots 1 to 4 follow the Closure129 layout. run ignores args and returns null.
        TaskFlowIFImpl.updateToDoSummary_aroundBody130((TaskFlowIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
