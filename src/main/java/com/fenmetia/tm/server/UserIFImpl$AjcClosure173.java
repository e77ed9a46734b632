/*
 * Proceeds into updateUserHomepageConf_aroundBody172 and returns null, because the body yields
 * nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure173 extends AroundClosure {
    public UserIFImpl$AjcClosure173(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The receiver is taken from argsToLift[0], the array passed to run, and the two ints and
        // the string come from state slots 1 to 3.
        UserIFImpl.updateUserHomepageConf_aroundBody172((UserIFImpl)argsToLift[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
        return null;
    }
}
