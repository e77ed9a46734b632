/*
 * Lets AspectJ around advice call `UdaIFImpl.removeAllProjectCatch_aroundBody232` through `run`,
 * using only the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure233 extends AroundClosure {

    public UdaIFImpl$AjcClosure233(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State holds three entries: the receiver, a boxed number that `Conversions.intValue`
        // turns into the int argument, and the join point.
        UdaIFImpl.removeAllProjectCatch_aroundBody232((UdaIFImpl) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
