/*
 * Replays a captured createMeetingExtAttendant_aroundBody618 call for around advice, using
 * fourteen stored values, and returns the boxed int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure619 extends AroundClosure {
    public MarsIFImpl$AjcClosure619(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 1 to 3 are unboxed to int, slot 4 is kept as an Integer, slots 5 to 12 are Strings
        // and slot 13 is the JoinPoint.
        return Conversions.intObject(MarsIFImpl.createMeetingExtAttendant_aroundBody618((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Integer)state[4], (String)state[5], (String)state[6], (String)state[7], (String)state[8], (String)state[9], (String)state[10], (String)state[11], (String)state[12], (JoinPoint)state[13]));
    }
}
