/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.createDefaultBIADefsByBiaSet_aroundBody312 and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure313 extends AroundClosure {

    public UdaIFImpl$AjcClosure313(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The target and every argument are read from state: slot 0 UdaIFImpl, slots 1 to 3
        // unboxed ints, and slot 4 the JoinPoint.
        UdaIFImpl.createDefaultBIADefsByBiaSet_aroundBody312((UdaIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
