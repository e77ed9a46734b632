/*
 * Stores the arguments for genMarsKey_aroundBody556 and, when run, returns its int result wrapped
 * by Conversions.intObject.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure557 extends AroundClosure {

    public MarsIFImpl$AjcClosure557(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Reads three slots: two MarsIFImpl values and then the JoinPoint.
        int retVal = MarsIFImpl.genMarsKey_aroundBody556((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],(JoinPoint)this.state[2]);
        return Conversions.intObject(retVal);
    }
}
