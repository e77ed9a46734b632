/*
 * Lets AspectJ around advice call `UdaIFImpl.removeAllProjectCatch_aroundBody224` through `run`.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure225 extends AroundClosure {

    public UdaIFImpl$AjcClosure225(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to `UdaIFImpl`, slot 2 is unboxed into the single int
        // argument, and slot 3 is the join point.
        UdaIFImpl.removeAllProjectCatch_aroundBody224((UdaIFImpl) state[0], (UdaIFImpl) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
