/*
 * Around-advice closure that runs the void createDefaultProjIssueProcesses_aroundBody382 with
 * arguments captured in state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure383 extends AroundClosure { 
    public MarsIFImpl$AjcClosure383(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // The target is state[0], fixed when the closure was built; two ints follow, and run
        // returns null.
        MarsIFImpl.createDefaultProjIssueProcesses_aroundBody382((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return ajc$result;
    } 
}
