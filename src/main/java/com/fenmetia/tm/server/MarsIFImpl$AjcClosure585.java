/*
 * Replays a captured createMarsModLogs_aroundBody584 call for around advice, using the seven
 * values stored at construction.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure585 extends AroundClosure {
    public MarsIFImpl$AjcClosure585(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 to 4 are unboxed to int, and the int result is boxed because run must return an
        // Object.
        return Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody584((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (CharSequence)state[5], (JoinPoint)state[6]));
    }
}
