/*
 * Around-advice closure that runs the void updateHasIssueFlag_aroundBody398 with values from its
 * state and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure399 extends AroundClosure { 
    public MarsIFImpl$AjcClosure399(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Conversions unboxes state[2] to state[4] to int and state[5] to boolean; two MarsIFImpl
        // values lead the argument list.
        MarsIFImpl.updateHasIssueFlag_aroundBody398((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return ajc$result;
    } 
}
