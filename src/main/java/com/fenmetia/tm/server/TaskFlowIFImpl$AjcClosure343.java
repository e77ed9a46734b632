/*
 * Lets around advice proceed into batchChangeTodoOwner_aroundBody342, passing a Company and two
 * Lists from the saved state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure343 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure343(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance is taken from args[0] of run rather than from state[0].
        TaskFlowIFImpl.batchChangeTodoOwner_aroundBody342((TaskFlowIFImpl)args[0],(com.fenmetia.tm.data.Company)state[1],(java.util.List)state[2],(java.util.List)state[3],(JoinPoint)state[4]);
        return null;
    }
}
