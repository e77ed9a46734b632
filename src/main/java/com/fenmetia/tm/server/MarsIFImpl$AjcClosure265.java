/*
 * Lets AspectJ around advice proceed into genMarsKey and return its int result as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure265 extends AroundClosure {
    public MarsIFImpl$AjcClosure265(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body takes nothing beyond two MarsIFImpl slots and the JoinPoint; boxing is needed
        // because run returns Object.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody264((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
    }
}
