/*
 * Carries AspectJ around advice into createIssuePriorityByIssueTypeKey and returns its int result
 * boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure267 extends AroundClosure {
    public MarsIFImpl$AjcClosure267(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 and 3 are unboxed to int, slots 4 to 6 are cast to String, and slot 7 is the
        // JoinPoint.
        return Conversions.intObject(MarsIFImpl.createIssuePriorityByIssueTypeKey_aroundBody266((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]));
    }
}
