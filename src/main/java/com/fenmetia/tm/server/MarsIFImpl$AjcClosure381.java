/*
 * Around-advice closure that runs the void createDefaultProjIssueProcesses_aroundBody380 with two
 * ints from its state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure381 extends AroundClosure { 
    public MarsIFImpl$AjcClosure381(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // The target is args[0], so proceed may substitute the instance; with no return value, run
        // returns null.
        MarsIFImpl.createDefaultProjIssueProcesses_aroundBody380((MarsIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return ajc$result;
    } 
}
