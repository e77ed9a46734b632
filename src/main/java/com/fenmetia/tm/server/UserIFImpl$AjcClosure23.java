/*
 * Proceeds into createApiUser_aroundBody22 and boxes its int result, since run must return an
 * Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure23 extends AroundClosure {
    public UserIFImpl$AjcClosure23(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The receiver comes from argsToLift[0], the array passed to run, and the User, Company,
        // FormSetting and join point come from state slots 1 to 4.
        Object result = Conversions.intObject(UserIFImpl.createApiUser_aroundBody22((UserIFImpl)argsToLift[0], (User)state[1], (Company)state[2], (FormSetting)state[3], (JoinPoint)state[4]));
        return result;
    }
}
