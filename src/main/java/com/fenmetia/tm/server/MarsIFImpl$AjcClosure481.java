/*
 * Runs genMarsKey later from stored state, turning the primitive int it returns into an Integer
 * object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure481 extends AroundClosure {

    public MarsIFImpl$AjcClosure481(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Reads three slots: a MarsIFImpl in 0 and in 1, and the JoinPoint in 2.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody480((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
    }
}
