/*
 * Proceeds into updateMyAccount_aroundBody38 with the receiver, a Company, a User and a
 * FormSetting read from saved state slots 0 to 3, then returns null because the body yields
 * nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure39 extends AroundClosure {
    public UserIFImpl$AjcClosure39(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        UserIFImpl.updateMyAccount_aroundBody38((UserIFImpl)state[0], (Company)state[1], (User)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
        return null;
    }
}
