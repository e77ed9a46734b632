/*
 * Replays a captured genMarsKey_aroundBody604 call for around advice and returns its int result
 * boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure605 extends AroundClosure {
    public MarsIFImpl$AjcClosure605(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to MarsIFImpl, and slot 2 carries the JoinPoint.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody604((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
    }
}
