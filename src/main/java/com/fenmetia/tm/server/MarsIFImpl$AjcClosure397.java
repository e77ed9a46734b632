/*
 * Around-advice closure whose run calls createMarsModLogs_aroundBody396 and returns the int result
 * boxed as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure397 extends AroundClosure { 
    public MarsIFImpl$AjcClosure397(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Passes two MarsIFImpl values from state[0] and state[1], three unboxed ints, a
        // CharSequence and the join point.
        ajc$result = Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody396((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (CharSequence)state[5], (JoinPoint)state[6]));
        return ajc$result;
    } 
}
