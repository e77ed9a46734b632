/*
 * Lets around advice proceed into createStateEmailRuleSetting_aroundBody352 and returns whatever
 * that body returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure353 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure353(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 0 holds the instance, slot 1 the StateEmailRuleSetting and slot 2 the JoinPoint.
        return TaskFlowIFImpl.createStateEmailRuleSetting_aroundBody352((TaskFlowIFImpl)state[0],(com.fenmetia.tm.data.StateEmailRuleSetting)state[1],(JoinPoint)state[2]);
    }
}
