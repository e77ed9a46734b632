/*
 * Carries AspectJ around advice into genMarsKey and returns its int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure29 extends AroundClosure {
    public MarsIFImpl$AjcClosure29(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only the two MarsIFImpl slots and the JoinPoint are passed on, and intObject turns the
        // int into an Integer.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody28((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
    }
}
