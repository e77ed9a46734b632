/*
 * Passes a stored updateTaskWithoutSideEffect call on one TaskBase to
 * updateTaskWithoutSideEffect_aroundBody286 when around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure287 extends AroundClosure {

    public TaskIFImpl$AjcClosure287(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's arguments and the TaskBase from state. Null is returned
        // since the body is void.
        TaskIFImpl.updateTaskWithoutSideEffect_aroundBody286((TaskIFImpl) args[0], (TaskBase) state[1], (JoinPoint) state[2]);
        return null;
    }
}
