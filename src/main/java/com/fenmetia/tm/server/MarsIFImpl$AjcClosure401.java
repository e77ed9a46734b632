/*
 * Around-advice closure that runs the void updateHasIssueFlag_aroundBody400 with seven captured
 * values and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure401 extends AroundClosure { 
    public MarsIFImpl$AjcClosure401(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Argument order is two MarsIFImpl values, three ints, one boolean and the join point;
        // Conversions unboxes each primitive before the call.
        MarsIFImpl.updateHasIssueFlag_aroundBody400((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return ajc$result;
    } 
}
