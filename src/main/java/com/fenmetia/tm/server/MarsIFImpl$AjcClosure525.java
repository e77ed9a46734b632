/*
 * Stores call arguments and, when run, invokes genMarsKey_aroundBody524, handing back its int
 * result as a boxed Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure525 extends AroundClosure {

    public MarsIFImpl$AjcClosure525(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        int retVal = MarsIFImpl.genMarsKey_aroundBody524((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],(JoinPoint)this.state[2]);
        // Boxing through Conversions.intObject is needed because run must return an Object.
        return Conversions.intObject(retVal);
    }
}
