/*
 * Calls createMarsModLogs_aroundBody566 with two MarsIFImpl values, three ints and a CharSequence,
 * boxing its int result for return.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure567 extends AroundClosure {

    public MarsIFImpl$AjcClosure567(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // The three int arguments are stored boxed in slots 2 to 4 and unwrapped with
        // Conversions.intValue before the call.
        int retVal = MarsIFImpl.createMarsModLogs_aroundBody566((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],Conversions.intValue(this.state[2]),Conversions.intValue(this.state[3]),Conversions.intValue(this.state[4]),(CharSequence)this.state[5],(JoinPoint)this.state[6]);
        return Conversions.intObject(retVal);
    }
}
