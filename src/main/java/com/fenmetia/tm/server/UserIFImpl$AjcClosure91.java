/*
 * Resumes the createContact body for an AspectJ around advice, reading the receiver from state[0]
 * and the Company, User, FormSetting, int and JoinPoint from state[1] to state[5].
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure91 extends AroundClosure {
    public UserIFImpl$AjcClosure91(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        // The int in state[4] is unboxed for the call, and Conversions.intObject boxes the int
        // result.
        return Conversions
                .intObject(UserIFImpl.createContact_aroundBody90(
                        ajc$this, (Company) state[1], (User) state[2],
                        (FormSetting) state[3], Conversions
                                .intValue(state[4]), (JoinPoint) state[5]));
    }
}
