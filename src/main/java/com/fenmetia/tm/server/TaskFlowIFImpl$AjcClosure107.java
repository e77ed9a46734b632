/*
 * Counterpart of the Closure105 wrapper that calls updateStateDef_aroundBody106 and reads the
 * receiver from state[0].
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure107 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure107(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Uses the same layout as Closure105: indices 1 to 18 are the call's arguments and index
        // 19 is the JoinPoint. The body returns nothing, so run returns null.
        TaskFlowIFImpl.updateStateDef_aroundBody106((TaskFlowIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (String) state[5], (String) state[6], (String) state[7], (String) state[8], (String) state[9], (String) state[10], (String) state[11], (String) state[12], Conversions.intValue(state[13]), Conversions.intValue(state[14]), (String) state[15], Conversions.intValue(state[16]), Conversions.booleanValue(state[17]), Conversions.booleanValue(state[18]), (JoinPoint) state[19]);
        return null;
    }
}
