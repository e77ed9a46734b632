/*
 * Runs addCreateProjMemberModLogForHandover_aroundBody154 once around advice proceeds, rebuilding
 * its receiver, company, user and two ints from the saved state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure155 extends AroundClosure {
    public UserIFImpl$AjcClosure155(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // Slot order must match the body's parameters, or a cast throws ClassCastException.
        UserIFImpl.addCreateProjMemberModLogForHandover_aroundBody154((UserIFImpl)state[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
