/*
 * Proceeds into updateUser_aroundBody42 with the receiver and every argument read from saved state
 * slots 0 to 6, unboxing slot 5 to boolean, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure43 extends AroundClosure {
    public UserIFImpl$AjcClosure43(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // Slots 1 and 3 share the User type, so a swap between them would pass the casts.
        UserIFImpl.updateUser_aroundBody42((UserIFImpl)state[0], (User)state[1], (Company)state[2], (User)state[3], (FormSetting)state[4], Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
