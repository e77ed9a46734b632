/*
 * Replays a captured createMeetingAttendant_aroundBody606 call for around advice and returns its
 * int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure607 extends AroundClosure {
    public MarsIFImpl$AjcClosure607(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from args[0] of this run call, while slots 1 to 4 are unboxed to int
        // and slot 5 is a String.
        return Conversions.intObject(MarsIFImpl.createMeetingAttendant_aroundBody606((MarsIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (JoinPoint)state[6]));
    }
}
