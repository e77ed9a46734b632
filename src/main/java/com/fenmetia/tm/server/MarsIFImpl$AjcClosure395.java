/*
 * Around-advice closure that runs the void updateIssueState_aroundBody394 with eight values taken
 * from its state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure395 extends AroundClosure { 
    public MarsIFImpl$AjcClosure395(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Target in state[0], int in state[1], five Strings in state[2] to state[6], join point in
        // state[7]; null is returned.
        MarsIFImpl.updateIssueState_aroundBody394((MarsIFImpl)state[0], Conversions.intValue(state[1]), (String)state[2], (String)state[3], (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
        return ajc$result;
    } 
}
