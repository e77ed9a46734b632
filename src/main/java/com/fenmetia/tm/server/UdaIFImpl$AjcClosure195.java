/*
 * AspectJ around-closure through which around advice proceeds into
 * removeAllProjectCatch_aroundBody194.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure195 extends AroundClosure {
    public UdaIFImpl$AjcClosure195(Object[] args) {
        super(args);
    }

    /**
     * Slots 0 and 1 are both cast to UdaIFImpl, and slot 2 is a boxed int unboxed by
     * Conversions.intValue. The result is null.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.removeAllProjectCatch_aroundBody194((UdaIFImpl) state[0],
                (UdaIFImpl) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
