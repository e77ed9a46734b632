/*
 * Proceeds into createUserHomepageConf_aroundBody164 with two UserIFImpl values from state slots 0
 * and 1, then two unboxed ints and the join point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure165 extends AroundClosure {
    public UserIFImpl$AjcClosure165(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // Both UserIFImpl slots must hold that type, or the casts throw ClassCastException.
        Object result = UserIFImpl.createUserHomepageConf_aroundBody164((UserIFImpl)state[0], (UserIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return result;
    }
}
