/*
 * Around-advice closure that runs the void updateHasIssueFlag_aroundBody406 with values captured
 * in state, returning null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure407 extends AroundClosure { 
    public MarsIFImpl$AjcClosure407(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Two MarsIFImpl values come from state[0] and state[1], three ints are unboxed from
        // state[2] to state[4], a boolean from state[5], and the join point is last.
        MarsIFImpl.updateHasIssueFlag_aroundBody406((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return ajc$result;
    } 
}
