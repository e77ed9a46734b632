/*
 * Lets around advice proceed into deleteStateEmailRuleSettingByStateKey_aroundBody364 and always
 * returns null to the advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure365 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure365(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance, the int and the JoinPoint come from state slots 0, 1 and 2, and slot 1 is
        // unboxed before the call.
        TaskFlowIFImpl.deleteStateEmailRuleSettingByStateKey_aroundBody364((TaskFlowIFImpl)state[0],Conversions.intValue(state[1]),(JoinPoint)state[2]);
        return null;
    }
}
