/*
 * Proceeds into createUserHomepageConf_aroundBody162, taking the receiver and both int arguments
 * from the saved state array, and returns its result as is.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure163 extends AroundClosure {
    public UserIFImpl$AjcClosure163(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // Slots 1 and 2 are unboxed to int before the call.
        Object result = UserIFImpl.createUserHomepageConf_aroundBody162((UserIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return result;
    }
}
