/*
 * AspectJ around-closure through which around advice proceeds into the int-keyed form
 * deleteSdaSetDef_aroundBody182.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure183 extends AroundClosure {
    public UdaIFImpl$AjcClosure183(Object[] args) {
        super(args);
    }

    /**
     * The target is read from args[0]. State slots 1 and 3 are boxed ints unboxed by
     * Conversions.intValue, with a User between them, and null is returned.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.deleteSdaSetDef_aroundBody182((UdaIFImpl) args[0],
                Conversions.intValue(state[1]), (User) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
