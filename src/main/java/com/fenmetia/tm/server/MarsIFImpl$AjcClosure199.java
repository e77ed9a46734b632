/*
 * Packages one createMarsModLogs call so AspectJ around advice can run
 * MarsIFImpl.createMarsModLogs_aroundBody198 later by calling run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure199 extends AroundClosure {
    public MarsIFImpl$AjcClosure199(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 to 4 are unboxed with Conversions.intValue, where null gives 0, and the int
        // result is boxed with Conversions.intObject because run must return an Object.
        return Conversions.intObject(
                MarsIFImpl.createMarsModLogs_aroundBody198((MarsIFImpl) state[0], (MarsIFImpl) state[1],
                        Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
                        (CharSequence) state[5], (JoinPoint) state[6]));
    }
}
