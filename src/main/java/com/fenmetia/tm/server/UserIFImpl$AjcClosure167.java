/*
 * Proceeds into getUserHomepageConf_aroundBody166 and returns its result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure167 extends AroundClosure {
    public UserIFImpl$AjcClosure167(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The receiver is read from argsToLift[0], the array passed to run, not from state, and
        // the two ints come from state slots 1 and 2.
        Object result = UserIFImpl.getUserHomepageConf_aroundBody166((UserIFImpl)argsToLift[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return result;
    }
}
