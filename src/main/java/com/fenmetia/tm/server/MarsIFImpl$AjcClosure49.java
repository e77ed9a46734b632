/*
 * Defers a genMarsKey call from stored state and returns the int key it produces as a boxed
 * Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure49 extends AroundClosure {

    public MarsIFImpl$AjcClosure49(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Two MarsIFImpl references sit in slots 0 and 1, and the JoinPoint sits in slot 2.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody48((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
    }
}
