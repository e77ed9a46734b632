/*
 * Resumes the changeEmail body for an AspectJ around advice, taking the receiver from the run
 * arguments and the User, String and JoinPoint from captured state; run returns null because the
 * body returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure53 extends AroundClosure {
    public UserIFImpl$AjcClosure53(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        UserIFImpl.changeEmail_aroundBody52(
                ajc$this, (User) state[1], (String) state[2], (JoinPoint) state[3]);
        return null;
    }
}
