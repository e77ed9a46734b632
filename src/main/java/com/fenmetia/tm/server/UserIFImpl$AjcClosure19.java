/*
 * Proceeds into createUser_aroundBody18 and returns null, because the body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure19 extends AroundClosure {
    public UserIFImpl$AjcClosure19(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The receiver comes from argsToLift[0], the array passed to run, and the User, Company,
        // int, FormSetting, List and join point come from state slots 1 to 6 in that order.
        UserIFImpl.createUser_aroundBody18((UserIFImpl)argsToLift[0], (User)state[1], (Company)state[2], Conversions.intValue(state[3]), (FormSetting)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
