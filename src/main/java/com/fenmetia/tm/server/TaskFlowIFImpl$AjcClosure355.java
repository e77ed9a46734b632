/*
 * Lets around advice proceed into updateStateEmailRuleSetting_aroundBody354 and returns whatever
 * that body returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure355 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure355(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from args[0] of run, while the setting and the JoinPoint come from
        // state slots 1 and 2.
        return TaskFlowIFImpl.updateStateEmailRuleSetting_aroundBody354((TaskFlowIFImpl)args[0],(com.fenmetia.tm.data.StateEmailRuleSetting)state[1],(JoinPoint)state[2]);
    }
}
