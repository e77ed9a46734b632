/*
 * Closure for AspectJ around advice; on proceed it runs UdaIFImpl.cloneProjBia_aroundBody308 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure309 extends AroundClosure {

    public UdaIFImpl$AjcClosure309(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // Every argument is taken from the captured state: slot 0 is the target, slots 1 to 3 are
        // unboxed to int, and slot 4 is the JoinPoint.
        UdaIFImpl.cloneProjBia_aroundBody308((UdaIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
