/*
 * Defers a call to genMarsKey_aroundBody526 until run is invoked, then returns the int it produced
 * wrapped as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure527 extends AroundClosure {

    public MarsIFImpl$AjcClosure527(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Every argument comes from the array passed to the constructor; _state is unused.
        int retVal = MarsIFImpl.genMarsKey_aroundBody526((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],(JoinPoint)this.state[2]);
        return Conversions.intObject(retVal);
    }
}
