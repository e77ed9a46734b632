/*
 * Resumes the updateUserGroup body for an AspectJ around advice, taking the receiver from the run
 * arguments and the Company, User, FormSetting, UserGroup and JoinPoint from captured state in
 * that order.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure85 extends AroundClosure {
    public UserIFImpl$AjcClosure85(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        // Conversions.intObject boxes the int result, because run returns an Object.
        return Conversions
                .intObject(UserIFImpl.updateUserGroup_aroundBody84(
                        ajc$this, (Company) state[1], (User) state[2],
                        (FormSetting) state[3], (UserGroup) state[4],
                        (JoinPoint) state[5]));
    }
}
