/*
 * Runs a createNonDefaultActionProcesses body for an intercepted call, taking the receiver, an
 * unboxed int, a raw List and the join point from state slots 0 to 3.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure823 extends AroundClosure {

    public MarsIFImpl$AjcClosure823(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl.createNonDefaultActionProcesses_aroundBody822(
                (MarsIFImpl) state[0], Conversions.intValue(state[1]), (List) state[2],
                (JoinPoint) state[3]);
        // Null is returned because the body has no result.
        return null;
    }

}
