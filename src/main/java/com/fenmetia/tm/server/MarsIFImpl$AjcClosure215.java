/*
 * Packages one createMarsModLogs call so around advice can run createMarsModLogs_aroundBody214 by
 * calling run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure215 extends AroundClosure {
    public MarsIFImpl$AjcClosure215(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 to 4 unbox to int, with null giving 0, and the int result is boxed with
        // Conversions.intObject for the Object return.
        return Conversions.intObject(
                MarsIFImpl.createMarsModLogs_aroundBody214((MarsIFImpl) state[0], (MarsIFImpl) state[1],
                        Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
                        (CharSequence) state[5], (JoinPoint) state[6]));
    }
}
