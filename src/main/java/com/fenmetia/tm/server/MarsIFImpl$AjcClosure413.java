/*
 * Around-advice closure whose run calls the void updateIssueSolution_aroundBody412 with an Issue
 * and a String, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure413 extends AroundClosure { 
    public MarsIFImpl$AjcClosure413(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Two MarsIFImpl values come from state[0] and state[1], then Issue, String and join
        // point; proceed arguments are ignored.
        MarsIFImpl.updateIssueSolution_aroundBody412((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Issue)state[2], (String)state[3], (JoinPoint)state[4]);
        return ajc$result;
    } 
}
