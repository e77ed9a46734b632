/*
 * Proceeds into getUserNameAndUserIdByCompanyKey_aroundBody178, reading the receiver and the int
 * from saved state slots 0 and 1 and the join point from slot 2, and returns the result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure179 extends AroundClosure {
    public UserIFImpl$AjcClosure179(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        Object result = UserIFImpl.getUserNameAndUserIdByCompanyKey_aroundBody178((UserIFImpl)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
        return result;
    }
}
