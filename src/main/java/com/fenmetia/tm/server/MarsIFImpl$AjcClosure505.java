/*
 * Defers genMarsKey until run is called, then wraps the resulting primitive int in an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure505 extends AroundClosure {

    public MarsIFImpl$AjcClosure505(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Expects a MarsIFImpl in slots 0 and 1 and the JoinPoint in slot 2 of the stored state.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody504((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
    }
}
