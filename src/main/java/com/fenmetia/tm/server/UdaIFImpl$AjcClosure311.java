/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.createDefaultBIADefsByBiaSet_aroundBody310 and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure311 extends AroundClosure {

    public UdaIFImpl$AjcClosure311(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The target UdaIFImpl is read from os[0], the run argument. The three ints are unboxed
        // from state slots 1 to 3, and the JoinPoint is in slot 4.
        UdaIFImpl.createDefaultBIADefsByBiaSet_aroundBody310((UdaIFImpl) os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
