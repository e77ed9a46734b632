/*
 * Passes a stored updateTaskWithoutSideEffect call to updateTaskWithoutSideEffect_aroundBody288
 * when around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure289 extends AroundClosure {

    public TaskIFImpl$AjcClosure289(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Receiver and TaskBase both come from state, so the arguments passed to run are not read.
        TaskIFImpl.updateTaskWithoutSideEffect_aroundBody288((TaskIFImpl) state[0], (TaskBase) state[1], (JoinPoint) state[2]);
        return null;
    }
}
