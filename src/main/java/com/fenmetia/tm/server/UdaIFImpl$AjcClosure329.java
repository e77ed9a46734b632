/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.tryUpdateMarsUdaDef_aroundBody328 and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure329 extends AroundClosure {

    public UdaIFImpl$AjcClosure329(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The target comes from state slot 0 and the JoinPoint from slot 1. The run argument os is
        // not read.
        UdaIFImpl.tryUpdateMarsUdaDef_aroundBody328((UdaIFImpl) state[0], (JoinPoint) state[1]);
        return null;
    }
}
