/*
 * Defers a genMarsKey call and returns the key it computes boxed by Conversions.intObject.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure521 extends AroundClosure {

    public MarsIFImpl$AjcClosure521(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // State must hold a MarsIFImpl at indexes 0 and 1 and the JoinPoint at index 2.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody520((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
    }
}
