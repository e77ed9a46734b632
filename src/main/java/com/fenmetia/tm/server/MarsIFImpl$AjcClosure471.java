/*
 * Wraps a deleteRelatedIssue call so it can run later: the constructor hands the argument array to
 * AroundClosure, which keeps it as state, and run unpacks it and returns the int result boxed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure471 extends AroundClosure {

    public MarsIFImpl$AjcClosure471(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Slot 0 is the MarsIFImpl, slot 1 the User, slots 2 and 3 ints and slot 4 the JoinPoint;
        // a wrong type in a cast slot throws ClassCastException.
        return Conversions.intObject(MarsIFImpl.deleteRelatedIssue_aroundBody470((MarsIFImpl)state[0], (User)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]));
    }
}
