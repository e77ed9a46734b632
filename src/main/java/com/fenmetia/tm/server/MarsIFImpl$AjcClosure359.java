/*
 * Around-advice closure whose run calls deleteIssueProcess_aroundBody358 with three ints and the
 * join point unpacked from its state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure359 extends AroundClosure { 
    public MarsIFImpl$AjcClosure359(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // The target is args[0], the instance passed to proceed; state[0] is never read, and run
        // returns null because the body returns nothing.
        MarsIFImpl.deleteIssueProcess_aroundBody358((MarsIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return ajc$result;
    } 
}
