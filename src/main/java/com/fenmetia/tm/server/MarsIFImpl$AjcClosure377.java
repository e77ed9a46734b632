/*
 * Around-advice closure whose run calls batchCreateIssueProcess_aroundBody376 with an int and a
 * List and returns that result.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure377 extends AroundClosure { 
    public MarsIFImpl$AjcClosure377(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // The target is args[0]; state[1] is unboxed to int and state[2] is cast to the raw List
        // type.
        ajc$result = MarsIFImpl.batchCreateIssueProcess_aroundBody376((MarsIFImpl)args[0], Conversions.intValue(state[1]), (List)state[2], (JoinPoint)state[3]);
        return ajc$result;
    } 
}
