/*
 * Around-advice closure whose run calls genMarsLog_aroundBody370 and returns the int it yields,
 * boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure371 extends AroundClosure { 
    public MarsIFImpl$AjcClosure371(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Both MarsIFImpl arguments come from state[0] and state[1]; intObject boxes the int so
        // run can return an Object.
        ajc$result = Conversions.intObject(MarsIFImpl.genMarsLog_aroundBody370((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
        return ajc$result;
    } 
}
