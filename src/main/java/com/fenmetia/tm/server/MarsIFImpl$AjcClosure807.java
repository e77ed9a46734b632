/*
 * Runs a genMarsKey body for an intercepted call and boxes its int result with
 * Conversions.intObject, since run must return an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure807 extends AroundClosure {

    public MarsIFImpl$AjcClosure807(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Both MarsIFImpl arguments and the join point are read from state slots 0 to 2.
        Object[] state = this.state;
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody806(
                (MarsIFImpl) state[0], (MarsIFImpl) state[1],
                (JoinPoint) state[2]));
    }

}
