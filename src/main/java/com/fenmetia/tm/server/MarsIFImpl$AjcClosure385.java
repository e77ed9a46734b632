/*
 * Around-advice closure that runs the void createDefaultWorkSheetIssueProcesses_aroundBody384 with
 * two ints and the join point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure385 extends AroundClosure { 
    public MarsIFImpl$AjcClosure385(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // The target comes from args[0], while the ints and join point come from state[1] to
        // state[3]; null is returned since nothing is produced.
        MarsIFImpl.createDefaultWorkSheetIssueProcesses_aroundBody384((MarsIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return ajc$result;
    } 
}
