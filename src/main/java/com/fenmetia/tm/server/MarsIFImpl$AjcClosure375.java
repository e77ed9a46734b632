/*
 * Around-advice closure that runs createMarsModLogs_aroundBody374 on captured state and returns
 * its int result as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure375 extends AroundClosure { 
    public MarsIFImpl$AjcClosure375(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Every argument, target included, is read from state[0] to state[5]; intValue unboxes the
        // three numeric slots and intObject boxes the result.
        ajc$result = Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody374((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (CharSequence)state[4], (JoinPoint)state[5]));
        return ajc$result;
    } 
}
