/*
 * AspectJ around-closure through which around advice proceeds into the int-keyed form
 * deleteSdaSetDef_aroundBody184.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure185 extends AroundClosure {
    public UdaIFImpl$AjcClosure185(Object[] args) {
        super(args);
    }

    /**
     * Slot 0 is the target, slots 1 and 3 are boxed ints that Conversions.intValue unboxes, slot 2
     * is the User, and slot 4 is the JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.deleteSdaSetDef_aroundBody184((UdaIFImpl) state[0],
                Conversions.intValue(state[1]), (User) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
