/*
 * Lets around advice proceed into updateStateEmailRuleSetting_aroundBody356 and returns whatever
 * that body returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure357 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure357(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // All three values, the instance included, come from the saved state, with the JoinPoint
        // last at slot 2.
        return TaskFlowIFImpl.updateStateEmailRuleSetting_aroundBody356((TaskFlowIFImpl)state[0],(com.fenmetia.tm.data.StateEmailRuleSetting)state[1],(JoinPoint)state[2]);
    }
}
