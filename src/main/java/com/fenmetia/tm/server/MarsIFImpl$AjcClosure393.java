/*
 * Around-advice closure that runs the void updateIssueState_aroundBody392 with an int, five
 * Strings and the join point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure393 extends AroundClosure { 
    public MarsIFImpl$AjcClosure393(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // The target is args[0]; state[1] is unboxed, state[2] to state[6] are cast to String and
        // state[7] to JoinPoint; run returns null.
        MarsIFImpl.updateIssueState_aroundBody392((MarsIFImpl)args[0], Conversions.intValue(state[1]), (String)state[2], (String)state[3], (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
        return ajc$result;
    } 
}
