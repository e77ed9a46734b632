/*
 * Resumes the changePassword body for an AspectJ around advice, reading the receiver from state[0]
 * and the User, Company, int, FormSetting and JoinPoint from the slots after it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure67 extends AroundClosure {
    public UserIFImpl$AjcClosure67(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        // The call unboxes the int that state[3] holds, and run then returns null because the body
        // returns nothing.
        UserIFImpl.changePassword_aroundBody66(
                ajc$this, (User) state[1], (Company) state[2],
                Conversions.intValue(state[3]), (FormSetting) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
