/*
 * Resumes the troubleShooting4ForgettingPassword body for an AspectJ around advice, reading the
 * receiver from state[0] and the Company, User, boolean and JoinPoint from state[1] to state[4].
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure71 extends AroundClosure {
    public UserIFImpl$AjcClosure71(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        UserIFImpl.troubleShooting4ForgettingPassword_aroundBody70(
                ajc$this, (Company) state[1], (User) state[2],
                Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
        // The body returns nothing, so run returns null.
        return null;
    }
}
