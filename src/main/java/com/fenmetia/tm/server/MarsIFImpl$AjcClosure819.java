/*
 * Runs a createActionProcess body for an intercepted call, reading from state the receiver, two
 * ints unboxed from slots 1 and 2, a string and the join point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure819 extends AroundClosure {

    public MarsIFImpl$AjcClosure819(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl.createActionProcess_aroundBody818((MarsIFImpl) state[0],
                Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3],
                (JoinPoint) state[4]);
        // Returns null because the body gives no value.
        return null;
    }

}
