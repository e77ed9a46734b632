/*
 * Proceeds into updateUserHomepageConf_aroundBody174 with the receiver, two unboxed ints and a
 * string all read from saved state, then returns null because the body yields nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure175 extends AroundClosure {
    public UserIFImpl$AjcClosure175(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        UserIFImpl.updateUserHomepageConf_aroundBody174((UserIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
        return null;
    }
}
