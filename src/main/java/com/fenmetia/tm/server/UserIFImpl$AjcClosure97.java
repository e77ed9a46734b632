/*
 * Resumes the deleteContact body for an AspectJ around advice, taking the receiver from the run
 * arguments and an unboxed int and the JoinPoint from captured state; run returns null because the
 * body returns nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure97 extends AroundClosure {
    public UserIFImpl$AjcClosure97(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        UserIFImpl.deleteContact_aroundBody96(
                ajc$this, Conversions.intValue(state[1]),
                (JoinPoint) state[2]);
        return null;
    }
}
