/*
 * Lets AspectJ around advice call `UdaIFImpl.removeAllProjectCatch_aroundBody230` through `run`.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure231 extends AroundClosure {

    public UdaIFImpl$AjcClosure231(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is `args[0]`, state slot 1 is unboxed into the int argument, and slot 2 is
        // the join point.
        UdaIFImpl.removeAllProjectCatch_aroundBody230((UdaIFImpl) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
