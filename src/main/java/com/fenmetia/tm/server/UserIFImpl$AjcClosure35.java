/*
 * Proceeds into updateUser_aroundBody34 with two UserIFImpl values from state slots 0 and 1, then
 * the remaining arguments and an unboxed boolean, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure35 extends AroundClosure {
    public UserIFImpl$AjcClosure35(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // Slots 2 and 4 both hold User, so the casts do not check their order.
        UserIFImpl.updateUser_aroundBody34((UserIFImpl)state[0], (UserIFImpl)state[1], (User)state[2], (Company)state[3], (User)state[4], (FormSetting)state[5], Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
        return null;
    }
}
