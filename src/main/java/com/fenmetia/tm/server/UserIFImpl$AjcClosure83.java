/*
 * Resumes the createUserGroup body for an AspectJ around advice, reading the receiver from
 * state[0] and the Company, User, FormSetting and JoinPoint from state[1] to state[4].
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure83 extends AroundClosure {
    public UserIFImpl$AjcClosure83(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        // Conversions.intObject boxes the int result so that run can return it as an Object.
        return Conversions
                .intObject(UserIFImpl.createUserGroup_aroundBody82(
                        ajc$this, (Company) state[1], (User) state[2],
                        (FormSetting) state[3], (JoinPoint) state[4]));
    }
}
