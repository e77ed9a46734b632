/*
 * Holds the arguments for genMarsKey_aroundBody522 and, when around advice runs it, invokes that
 * method and returns its int result boxed as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure523 extends AroundClosure {

    public MarsIFImpl$AjcClosure523(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Slots 0 and 1 are cast to MarsIFImpl and slot 2 to JoinPoint; the run argument is
        // ignored.
        int retVal = MarsIFImpl.genMarsKey_aroundBody522((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],(JoinPoint)this.state[2]);
        return Conversions.intObject(retVal);
    }
}
