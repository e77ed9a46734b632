/*
 * Proceeds into createUserHomepageConf_aroundBody160 and returns its result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure161 extends AroundClosure {
    public UserIFImpl$AjcClosure161(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The receiver is taken from argsToLift[0], the array given to run, and the two ints are
        // unboxed from state slots 1 and 2.
        Object result = UserIFImpl.createUserHomepageConf_aroundBody160((UserIFImpl)argsToLift[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return result;
    }
}
