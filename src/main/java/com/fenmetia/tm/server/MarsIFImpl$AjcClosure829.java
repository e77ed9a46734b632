/*
 * Runs a deleteActionProcess body for an intercepted call and returns null, as that body yields
 * nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure829 extends AroundClosure {

    public MarsIFImpl$AjcClosure829(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The receiver is read from args[0]; slots 1 and 2 are unboxed to int.
        Object[] state = this.state;
        MarsIFImpl.deleteActionProcess_aroundBody828((MarsIFImpl) args[0],
                Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }

}
