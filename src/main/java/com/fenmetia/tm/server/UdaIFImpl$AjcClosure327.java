/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.tryUpdateMarsUdaDef_aroundBody326 and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure327 extends AroundClosure {

    public UdaIFImpl$AjcClosure327(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The target is read from os[0], and only the JoinPoint is taken from state slot 1.
        UdaIFImpl.tryUpdateMarsUdaDef_aroundBody326((UdaIFImpl) os[0], (JoinPoint) state[1]);
        return null;
    }
}
