/*
 * Resumes deleteStateTransitions_aroundBody58 for AspectJ around advice and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure59 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure59(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from run's array slot 0. State slots 1 to 3 are unboxed to int, and
        // slot 4 is the join point.
        TaskFlowIFImpl.deleteStateTransitions_aroundBody58((TaskFlowIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
