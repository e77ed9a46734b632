/*
 * Runs the void setDefaultIssueProcess body for AspectJ around advice, using captured state only.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure299 extends AroundClosure {
    public MarsIFImpl$AjcClosure299(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is state[0], slots 1 to 3 are unboxed to int, and slot 4 is cast to String.
        MarsIFImpl.setDefaultIssueProcess_aroundBody298((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
