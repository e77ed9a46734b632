/*
 * Runs a createActionStateDef body for an intercepted call, taking every value, the receiver
 * included, from state, and returns the int result boxed for the advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure811 extends AroundClosure {

    public MarsIFImpl$AjcClosure811(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Slot 1 is unboxed to int, and slots 2 to 5 are cast to String.
        Object[] state = this.state;
        return Conversions.intObject(MarsIFImpl.createActionStateDef_aroundBody810(
                (MarsIFImpl) state[0], Conversions.intValue(state[1]), (String) state[2],
                (String) state[3], (String) state[4], (String) state[5],
                (JoinPoint) state[6]));
    }

}
