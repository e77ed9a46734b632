/*
 * Holds the arguments for a later genMarsKey call and returns that call's int as an Integer
 * object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure507 extends AroundClosure {

    public MarsIFImpl$AjcClosure507(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Casts state slots 0 and 1 to MarsIFImpl and slot 2 to JoinPoint; a mismatch throws
        // ClassCastException.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody506((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
    }
}
