/*
 * AspectJ around-closure through which around advice proceeds into deleteSdaSetBase_aroundBody186.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure187 extends AroundClosure {
    public UdaIFImpl$AjcClosure187(Object[] args) {
        super(args);
    }

    /**
     * The target comes from args[0]. State slots 1, 3 and 4 are boxed ints unboxed through
     * Conversions.intValue, slot 2 is the User, and slot 5 is the JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.deleteSdaSetBase_aroundBody186((UdaIFImpl) args[0],
                Conversions.intValue(state[1]), (User) state[2], Conversions.intValue(state[3]),
                Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
