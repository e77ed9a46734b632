/*
 * Carries AspectJ around advice into createMarsModLogs and hands back its int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure253 extends AroundClosure {
    public MarsIFImpl$AjcClosure253(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 to 4 are unboxed to int, and the int result is boxed with intObject because run
        // must return an Object.
        return Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody252((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (CharSequence)state[5], (JoinPoint)state[6]));
    }
}
