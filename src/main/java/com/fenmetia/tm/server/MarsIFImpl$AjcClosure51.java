/*
 * Defers a genMarsKey call using the stored state array and converts its int result to an Integer
 * before returning.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure51 extends AroundClosure {

    public MarsIFImpl$AjcClosure51(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Slots 0 and 1 each hold a MarsIFImpl and slot 2 holds the JoinPoint passed to the body.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody50((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
    }
}
