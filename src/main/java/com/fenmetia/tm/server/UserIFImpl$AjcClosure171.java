/*
 * Proceeds into createUserHomepageConf_aroundBody170 with two UserIFImpl values from state slots 0
 * and 1, then two unboxed ints and the join point, and returns the result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure171 extends AroundClosure {
    public UserIFImpl$AjcClosure171(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        Object result = UserIFImpl.createUserHomepageConf_aroundBody170((UserIFImpl)state[0], (UserIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return result;
    }
}
