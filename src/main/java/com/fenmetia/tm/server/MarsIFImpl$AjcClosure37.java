/*
 * Around-advice closure whose run calls genMarsKey_aroundBody36 and returns its int result boxed
 * for the advice chain.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure37 extends AroundClosure { 
    public MarsIFImpl$AjcClosure37(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Conversions.intObject wraps the primitive int as an Integer because run must return an
        // Object; both MarsIFImpl values come from state.
        ajc$result = Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody36((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
        return ajc$result;
    } 
}
