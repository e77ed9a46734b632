/*
 * Resumes the createUserGroup body for an AspectJ around advice, taking the receiver from the run
 * arguments and the Company, User, FormSetting and JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure81 extends AroundClosure {
    public UserIFImpl$AjcClosure81(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        // The body returns an int, and Conversions.intObject boxes it because run must return an
        // Object.
        return Conversions
                .intObject(UserIFImpl.createUserGroup_aroundBody80(
                        ajc$this, (Company) state[1], (User) state[2],
                        (FormSetting) state[3], (JoinPoint) state[4]));
    }
}
