/*
 * Lets AspectJ around advice proceed into createIssuePriorityByIssueTypeKey and return its int
 * result as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure277 extends AroundClosure {
    public MarsIFImpl$AjcClosure277(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Eight state slots are read in the body's parameter order, and intObject boxes the int
        // result because run returns Object.
        return Conversions.intObject(MarsIFImpl.createIssuePriorityByIssueTypeKey_aroundBody276((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]));
    }
}
