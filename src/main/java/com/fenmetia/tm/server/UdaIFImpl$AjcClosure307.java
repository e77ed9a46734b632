/*
 * Closure for AspectJ around advice; on proceed it runs UdaIFImpl.cloneProjBia_aroundBody306 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure307 extends AroundClosure {

    public UdaIFImpl$AjcClosure307(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The UdaIFImpl comes from the run argument os[0], not from state. State slots 1 to 3 are
        // unboxed with Conversions.intValue, and slot 4 is the JoinPoint.
        UdaIFImpl.cloneProjBia_aroundBody306((UdaIFImpl) os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
