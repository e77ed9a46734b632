/*
 * Lets around advice proceed into deleteStateEmailRuleSettingByStateKey_aroundBody362 and always
 * returns null to the advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure363 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure363(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from args[0] of run, state slot 1 is unboxed to int, and slot 2 holds
        // the JoinPoint.
        TaskFlowIFImpl.deleteStateEmailRuleSettingByStateKey_aroundBody362((TaskFlowIFImpl)args[0],Conversions.intValue(state[1]),(JoinPoint)state[2]);
        return null;
    }
}
