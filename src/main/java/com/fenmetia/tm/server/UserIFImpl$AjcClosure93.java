/*
 * Resumes the updateContact body for an AspectJ around advice, taking the receiver from the run
 * arguments and the Company, User, FormSetting, Contact and JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure93 extends AroundClosure {
    public UserIFImpl$AjcClosure93(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        // The body returns an int, and Conversions.intObject boxes it because run must return an
        // Object.
        return Conversions
                .intObject(UserIFImpl.updateContact_aroundBody92(
                        ajc$this, (Company) state[1], (User) state[2],
                        (FormSetting) state[3], (Contact) state[4],
                        (JoinPoint) state[5]));
    }
}
