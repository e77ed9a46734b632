/*
 * Calls createMarsModLogs_aroundBody542 with three int values and a CharSequence taken from stored
 * state, returning the int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure543 extends AroundClosure {

    public MarsIFImpl$AjcClosure543(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Slots 2 to 4 hold boxed numbers that Conversions.intValue turns back into int primitives
        // for the call.
        int retVal = MarsIFImpl.createMarsModLogs_aroundBody542((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],Conversions.intValue(this.state[2]),Conversions.intValue(this.state[3]),Conversions.intValue(this.state[4]),(CharSequence)this.state[5],(JoinPoint)this.state[6]);
        return Conversions.intObject(retVal);
    }
}
