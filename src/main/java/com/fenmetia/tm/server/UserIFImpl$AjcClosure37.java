/*
 * Proceeds into updateMyAccount_aroundBody36 and returns null, because the body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure37 extends AroundClosure {
    public UserIFImpl$AjcClosure37(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The receiver comes from argsToLift[0], the array passed to run, and the Company, User,
        // FormSetting and join point come from state slots 1 to 4.
        UserIFImpl.updateMyAccount_aroundBody36((UserIFImpl)argsToLift[0], (Company)state[1], (User)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
        return null;
    }
}
