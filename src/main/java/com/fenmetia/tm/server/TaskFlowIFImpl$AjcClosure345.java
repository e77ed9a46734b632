/*
 * Lets around advice proceed into batchChangeTodoOwner_aroundBody344 and always returns null to
 * the advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure345 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure345(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // All five values, from the instance at slot 0 to the JoinPoint at slot 4, come from the
        // saved state.
        TaskFlowIFImpl.batchChangeTodoOwner_aroundBody344((TaskFlowIFImpl)state[0],(com.fenmetia.tm.data.Company)state[1],(java.util.List)state[2],(java.util.List)state[3],(JoinPoint)state[4]);
        return null;
    }
}
