/*
 * Proceeds into getUserHomepageConf_aroundBody168, taking the receiver and both ints from saved
 * state, and returns its result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure169 extends AroundClosure {
    public UserIFImpl$AjcClosure169(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // Slot order must match the body's parameters: the receiver, then two ints, then the join
        // point.
        Object result = UserIFImpl.getUserHomepageConf_aroundBody168((UserIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return result;
    }
}
