/*
 * Runs an addDefaultMeetingNotification body for an intercepted call and returns null, as that
 * body yields no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure803 extends AroundClosure {

    public MarsIFImpl$AjcClosure803(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The receiver is taken from args[0]; the user, the company, the int unboxed from slot 3
        // and the join point come from state.
        Object[] state = this.state;
        MarsIFImpl.addDefaultMeetingNotification_aroundBody802(
                (MarsIFImpl) args[0], (User) state[1], (Company) state[2],
                Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }

}
