/*
 * Lets AspectJ around advice proceed into the void setDefaultIssueProcess body with captured
 * arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure287 extends AroundClosure {
    public MarsIFImpl$AjcClosure287(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 to 4 are unboxed to int and slot 5 is cast to String; run returns null because
        // the body is void.
        MarsIFImpl.setDefaultIssueProcess_aroundBody286((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (JoinPoint)state[6]);
        return null;
    }
}
