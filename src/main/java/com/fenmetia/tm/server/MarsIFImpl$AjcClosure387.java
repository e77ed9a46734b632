/*
 * Around-advice closure that runs the void createDefaultWorkSheetIssueProcesses_aroundBody386 with
 * arguments held in state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure387 extends AroundClosure { 
    public MarsIFImpl$AjcClosure387(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Target in state[0], two ints in state[1] and state[2], join point in state[3]; run
        // always returns null.
        MarsIFImpl.createDefaultWorkSheetIssueProcesses_aroundBody386((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return ajc$result;
    } 
}
