/*
 * Resumes the updateContact body for an AspectJ around advice, reading the receiver from state[0]
 * and the Company, User, FormSetting, Contact and JoinPoint from state[1] to state[5].
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure95 extends AroundClosure {
    public UserIFImpl$AjcClosure95(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        // Conversions.intObject boxes the int result so that run can return it as an Object.
        return Conversions
                .intObject(UserIFImpl.updateContact_aroundBody94(
                        ajc$this, (Company) state[1], (User) state[2],
                        (FormSetting) state[3], (Contact) state[4],
                        (JoinPoint) state[5]));
    }
}
