/*
 * AspectJ around-closure through which around advice proceeds into deleteSdaSetBase_aroundBody188.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure189 extends AroundClosure {
    public UdaIFImpl$AjcClosure189(Object[] args) {
        super(args);
    }

    /**
     * Every argument comes from state: the target in slot 0, three boxed ints in slots 1, 3 and 4
     * unboxed by Conversions, and the User in slot 2.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.deleteSdaSetBase_aroundBody188((UdaIFImpl) state[0],
                Conversions.intValue(state[1]), (User) state[2], Conversions.intValue(state[3]),
                Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
