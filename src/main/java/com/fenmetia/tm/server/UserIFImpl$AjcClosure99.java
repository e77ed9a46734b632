/*
 * Resumes the deleteContact body for an AspectJ around advice, reading the receiver, the boxed int
 * and the JoinPoint from state[0] to state[2]; run returns null because the body returns nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure99 extends AroundClosure {
    public UserIFImpl$AjcClosure99(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        UserIFImpl.deleteContact_aroundBody98(
                ajc$this, Conversions.intValue(state[1]),
                (JoinPoint) state[2]);
        return null;
    }
}
