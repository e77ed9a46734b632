/*
 * Proceeds into suspendApiUser_aroundBody26 and returns null, because the body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure27 extends AroundClosure {
    public UserIFImpl$AjcClosure27(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The receiver comes from argsToLift[0], the array passed to run, and slots 1 and 3 both
        // hold User, so their order matters with no cast to catch a swap.
        UserIFImpl.suspendApiUser_aroundBody26((UserIFImpl)argsToLift[0], (User)state[1], (Company)state[2], (User)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
