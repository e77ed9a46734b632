/*
 * Resumes the createContact body for an AspectJ around advice, taking the receiver from the run
 * arguments and the Company, User, FormSetting, int and JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure89 extends AroundClosure {
    public UserIFImpl$AjcClosure89(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        // The int in state[4] is unboxed for the call, and intObject boxes the int result for
        // return.
        return Conversions
                .intObject(UserIFImpl.createContact_aroundBody88(
                        ajc$this, (Company) state[1], (User) state[2],
                        (FormSetting) state[3], Conversions
                                .intValue(state[4]), (JoinPoint) state[5]));
    }
}
