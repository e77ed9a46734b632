/*
 * Proceeds into logLogin_aroundBody2 with the receiver, two unboxed ints and a string read from
 * saved state slots 0 to 3, then returns null because the body yields nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure3 extends AroundClosure {
    public UserIFImpl$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        UserIFImpl.logLogin_aroundBody2((UserIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
        return null;
    }
}
