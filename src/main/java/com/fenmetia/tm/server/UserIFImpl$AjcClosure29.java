/*
 * Proceeds into suspendApiUser_aroundBody28 with the receiver, two Users, a Company and an int all
 * read from saved state, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure29 extends AroundClosure {
    public UserIFImpl$AjcClosure29(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // Slots 1 and 3 share the User type, so a swap between them would pass the casts.
        UserIFImpl.suspendApiUser_aroundBody28((UserIFImpl)state[0], (User)state[1], (Company)state[2], (User)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
