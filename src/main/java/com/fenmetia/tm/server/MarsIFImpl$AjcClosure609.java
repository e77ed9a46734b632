/*
 * Replays a captured createMeetingAttendant_aroundBody608 call for around advice and returns its
 * int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure609 extends AroundClosure {
    public MarsIFImpl$AjcClosure609(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every argument, including the target in slot 0, comes from the stored state, and slots 1
        // to 4 are unboxed to int.
        return Conversions.intObject(MarsIFImpl.createMeetingAttendant_aroundBody608((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (JoinPoint)state[6]));
    }
}
