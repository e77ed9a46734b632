/*
 * Resumes the logLogin body for an AspectJ around advice, taking the receiver from state[0] and
 * the other arguments from state[1] to state[5].
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure9 extends AroundClosure {
    public UserIFImpl$AjcClosure9(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        // The call unboxes the two ints in state[2] and state[3], and run returns null because the
        // body returns nothing.
        UserIFImpl.logLogin_aroundBody8(
                ajc$this, (UserIFImpl) state[1], Conversions
                        .intValue(state[2]), Conversions.intValue(state[3]),
                (String) state[4], (JoinPoint) state[5]);
        return null;
    }
}
