/*
 * Resumes the updateUserGroup body for an AspectJ around advice, reading the receiver from
 * state[0] and the Company, User, FormSetting, UserGroup and JoinPoint from state[1] to state[5].
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure87 extends AroundClosure {
    public UserIFImpl$AjcClosure87(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        // Conversions.intObject boxes the body's int result so that run can return it as an
        // Object.
        return Conversions
                .intObject(UserIFImpl.updateUserGroup_aroundBody86(
                        ajc$this, (Company) state[1], (User) state[2],
                        (FormSetting) state[3], (UserGroup) state[4],
                        (JoinPoint) state[5]));
    }
}
