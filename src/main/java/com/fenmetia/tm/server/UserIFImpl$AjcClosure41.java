/*
 * Proceeds into updateUser_aroundBody40 and returns null, because the body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure41 extends AroundClosure {
    public UserIFImpl$AjcClosure41(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The receiver comes from argsToLift[0], the array passed to run, slots 1 and 3 both hold
        // User, and slot 5 is unboxed to the boolean argument.
        UserIFImpl.updateUser_aroundBody40((UserIFImpl)argsToLift[0], (User)state[1], (Company)state[2], (User)state[3], (FormSetting)state[4], Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
