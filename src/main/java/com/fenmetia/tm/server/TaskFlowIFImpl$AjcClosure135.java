/*
 * Counterpart of the Closure133 wrapper that calls enableUdaTaskFlow_aroundBody134 and takes the
 * receiver from state[0].
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure135 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure135(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Because args is ignored, the state array alone fixes both the target and the arguments.
        TaskFlowIFImpl.enableUdaTaskFlow_aroundBody134((TaskFlowIFImpl) state[0], Conversions.intValue(state[1]), (ProjectBase) state[2], Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
