/*
 * Proceeds into createGuest_aroundBody30 and returns null, because the body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure31 extends AroundClosure {
    public UserIFImpl$AjcClosure31(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The receiver comes from argsToLift[0], the array passed to run, and the User, Company,
        // FormSetting and raw List come from state slots 1 to 4, with no unboxing needed.
        UserIFImpl.createGuest_aroundBody30((UserIFImpl)argsToLift[0], (User)state[1], (Company)state[2], (FormSetting)state[3], (List)state[4], (JoinPoint)state[5]);
        return null;
    }
}
