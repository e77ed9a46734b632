/*
 * Passes a stored doProcess call on a BatchCreateTask to doProcess_aroundBody30 when AspectJ
 * around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.server.batchprocess.BatchCreateTask;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure31 extends AroundClosure {

    public TaskIFImpl$AjcClosure31(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // All three values come from state. The body is void, so run returns null.
        TaskIFImpl.doProcess_aroundBody30((TaskIFImpl) state[0], (BatchCreateTask) state[1], (JoinPoint) state[2]);
        return null;
    }
}
