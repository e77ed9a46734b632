/*
 * Proceeds into openAccountByRM_aroundBody16 with every argument read from saved state, and
 * returns null because the body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure17 extends AroundClosure {
    public UserIFImpl$AjcClosure17(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // Slots 1 and 3 share the User type, so the casts would not catch a swap between them.
        UserIFImpl.openAccountByRM_aroundBody16((UserIFImpl)state[0], (User)state[1], (Company)state[2], (User)state[3], Conversions.intValue(state[4]), (FormSetting)state[5], (JoinPoint)state[6]);
        return null;
    }
}
