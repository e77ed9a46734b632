/*
 * Defers createMeetingAttendants with its arguments taken from stored state, and returns null
 * because the body has no result.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure497 extends AroundClosure {

    public MarsIFImpl$AjcClosure497(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Order: two MarsIFImpl, three unboxed ints, two raw Lists, then the JoinPoint in slot 7.
        MarsIFImpl.createMeetingAttendants_aroundBody496((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (List)state[5], (List)state[6], (JoinPoint)state[7]);
        return null;
    }
}
