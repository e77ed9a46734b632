/*
 * Runs an addDefaultMeetingNotification body for an intercepted call, reading the receiver, user,
 * company, a boxed int and the join point from state slots 0 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure805 extends AroundClosure {

    public MarsIFImpl$AjcClosure805(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl.addDefaultMeetingNotification_aroundBody804(
                (MarsIFImpl) state[0], (User) state[1], (Company) state[2],
                Conversions.intValue(state[3]), (JoinPoint) state[4]);
        // Null goes back to the advice because the body returns nothing.
        return null;
    }

}
