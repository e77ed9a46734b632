/*
 * Wraps an updateStateDef call for around advice. The state array holds the receiver slot,
 * eighteen arguments and the JoinPoint, and run forwards them to
 * TaskFlowIFImpl.updateStateDef_aroundBody104.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure105 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure105(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The slot order must match the body's parameters exactly: three ints, nine Strings, two
        // ints, a String, an int and two booleans. A slot holding the wrong type fails when run
        // executes.
        TaskFlowIFImpl.updateStateDef_aroundBody104((TaskFlowIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (String) state[5], (String) state[6], (String) state[7], (String) state[8], (String) state[9], (String) state[10], (String) state[11], (String) state[12], Conversions.intValue(state[13]), Conversions.intValue(state[14]), (String) state[15], Conversions.intValue(state[16]), Conversions.booleanValue(state[17]), Conversions.booleanValue(state[18]), (JoinPoint) state[19]);
        return null;
    }
}
