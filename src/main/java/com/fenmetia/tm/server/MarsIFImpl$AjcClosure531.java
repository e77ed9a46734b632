/*
 * Invokes genMarsKey_aroundBody530 on demand using the stored argument array, returning the int
 * result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure531 extends AroundClosure {

    public MarsIFImpl$AjcClosure531(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Index order matters: slots 0 and 1 are MarsIFImpl, and slot 2 is the JoinPoint passed
        // through.
        int retVal = MarsIFImpl.genMarsKey_aroundBody530((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],(JoinPoint)this.state[2]);
        return Conversions.intObject(retVal);
    }
}
