/*
 * Replays a captured createMeetingExtAttendant_aroundBody616 call for around advice, using
 * fourteen stored values, and returns the boxed int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure617 extends AroundClosure {
    public MarsIFImpl$AjcClosure617(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from args[0], and slots 1 to 3 are unboxed while slot 4 stays an
        // Integer, so a null there passes through.
        return Conversions.intObject(MarsIFImpl.createMeetingExtAttendant_aroundBody616((MarsIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Integer)state[4], (String)state[5], (String)state[6], (String)state[7], (String)state[8], (String)state[9], (String)state[10], (String)state[11], (String)state[12], (JoinPoint)state[13]));
    }
}
