/*
 * Around-advice closure whose run calls genMarsKey_aroundBody38 and returns its int result boxed
 * as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure39 extends AroundClosure { 
    public MarsIFImpl$AjcClosure39(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Reads two MarsIFImpl values from state[0] and state[1] and the join point from state[2];
        // args is unused.
        ajc$result = Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody38((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
        return ajc$result;
    } 
}
