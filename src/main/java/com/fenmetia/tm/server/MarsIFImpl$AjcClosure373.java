/*
 * Around-advice closure that runs createMarsModLogs_aroundBody372 with three ints, a CharSequence
 * and the join point, returning a boxed int.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure373 extends AroundClosure { 
    public MarsIFImpl$AjcClosure373(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // The target is args[0]; state[1] to state[3] are unboxed by Conversions.intValue before
        // the call, and the int result is boxed again.
        ajc$result = Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody372((MarsIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (CharSequence)state[4], (JoinPoint)state[5]));
        return ajc$result;
    } 
}
