/*
 * Around-advice closure whose run calls batchCreateIssueProcess_aroundBody378 on captured
 * arguments and returns its result.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure379 extends AroundClosure { 
    public MarsIFImpl$AjcClosure379(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // All arguments come from state: target in state[0], int in state[1], List in state[2],
        // join point in state[3].
        ajc$result = MarsIFImpl.batchCreateIssueProcess_aroundBody378((MarsIFImpl)state[0], Conversions.intValue(state[1]), (List)state[2], (JoinPoint)state[3]);
        return ajc$result;
    } 
}
