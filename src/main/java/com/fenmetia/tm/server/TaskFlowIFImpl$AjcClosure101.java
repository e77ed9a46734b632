/*
 * Packs the arguments of an updateStateDefAndAuthToCondition call for around advice. The run
 * method rebuilds them from the state array and invokes
 * TaskFlowIFImpl.updateStateDefAndAuthToCondition_aroundBody100.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure101 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure101(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The receiver comes from args[0]. Slots 1 to 8 hold three ints, a FormSetting, two ints,
        // a boolean and the JoinPoint, and run returns null because the body returns nothing.
        TaskFlowIFImpl.updateStateDefAndAuthToCondition_aroundBody100((TaskFlowIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (FormSetting) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.booleanValue(state[7]), (JoinPoint) state[8]);
        return null;
    }
}
