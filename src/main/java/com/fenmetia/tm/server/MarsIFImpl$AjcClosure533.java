/*
 * Packages the arguments for genMarsKey_aroundBody532; run calls that method and wraps its int
 * return value in an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure533 extends AroundClosure {

    public MarsIFImpl$AjcClosure533(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // The array given to run is not read; only the constructor's state is used.
        int retVal = MarsIFImpl.genMarsKey_aroundBody532((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],(JoinPoint)this.state[2]);
        return Conversions.intObject(retVal);
    }
}
