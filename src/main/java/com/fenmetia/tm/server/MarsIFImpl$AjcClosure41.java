/*
 * Around-advice closure whose run calls genMarsKey_aroundBody40 and returns its int result boxed
 * for the advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure41 extends AroundClosure { 
    public MarsIFImpl$AjcClosure41(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Both MarsIFImpl arguments come from state[0] and state[1]; intObject wraps the int
        // because run returns Object.
        ajc$result = Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody40((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
        return ajc$result;
    } 
}
