/*
 * Around-advice closure that runs the void deleteIssueState_aroundBody390 using only values held
 * in its state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure391 extends AroundClosure { 
    public MarsIFImpl$AjcClosure391(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Target, int and join point come from state[0] to state[2]; with no result, run returns
        // null.
        MarsIFImpl.deleteIssueState_aroundBody390((MarsIFImpl)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
        return ajc$result;
    } 
}
