/*
 * Uses the same unpacking as the Closure101 wrapper, but run calls
 * updateStateDefAndAuthToCondition_aroundBody102 and takes the receiver from state[0] instead of
 * from run's arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure103 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure103(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Because args is ignored, the object captured when the closure was built is always the
        // target, and the void body makes run return null.
        TaskFlowIFImpl.updateStateDefAndAuthToCondition_aroundBody102((TaskFlowIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (FormSetting) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.booleanValue(state[7]), (JoinPoint) state[8]);
        return null;
    }
}
