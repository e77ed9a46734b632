/*
 * Around-advice closure whose run calls the void deleteIssueState_aroundBody388 with one int and
 * the join point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure389 extends AroundClosure { 
    public MarsIFImpl$AjcClosure389(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // The target is args[0]; state[1] is unboxed to int, and run returns null.
        MarsIFImpl.deleteIssueState_aroundBody388((MarsIFImpl)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
        return ajc$result;
    } 
}
