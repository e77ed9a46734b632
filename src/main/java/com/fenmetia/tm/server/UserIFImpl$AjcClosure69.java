/*
 * Resumes the troubleShooting4ForgettingPassword body for an AspectJ around advice, taking the
 * receiver from the run arguments and the Company, User, unboxed boolean and JoinPoint from
 * captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure69 extends AroundClosure {
    public UserIFImpl$AjcClosure69(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        UserIFImpl.troubleShooting4ForgettingPassword_aroundBody68(
                ajc$this, (Company) state[1], (User) state[2],
                Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
        // The body returns nothing, so run returns null.
        return null;
    }
}
