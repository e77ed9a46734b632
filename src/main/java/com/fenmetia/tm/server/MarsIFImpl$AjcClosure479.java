/*
 * Defers a genMarsKey call and hands back its int result wrapped as an Integer by
 * Conversions.intObject.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure479 extends AroundClosure {

    public MarsIFImpl$AjcClosure479(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // State slots 0 and 1 both hold MarsIFImpl instances and slot 2 holds the JoinPoint; run's
        // own args are not read.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody478((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
    }
}
