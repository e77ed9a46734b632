/*
 * Runs genMarsKey_aroundBody52 with the arguments captured at construction and returns its int as
 * an Integer object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure53 extends AroundClosure {

    public MarsIFImpl$AjcClosure53(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // The state array must hold two MarsIFImpl values and then a JoinPoint, or the casts throw
        // ClassCastException.
        int retVal = MarsIFImpl.genMarsKey_aroundBody52((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],(JoinPoint)this.state[2]);
        return Conversions.intObject(retVal);
    }
}
