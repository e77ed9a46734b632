/*
 * Proceeds into getUserNameAndUserIdByCompanyKey_aroundBody176 and returns its result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure177 extends AroundClosure {
    public UserIFImpl$AjcClosure177(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The receiver comes from argsToLift[0], the array passed to run, and the single int is
        // unboxed from state slot 1.
        Object result = UserIFImpl.getUserNameAndUserIdByCompanyKey_aroundBody176((UserIFImpl)argsToLift[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
        return result;
    }
}
