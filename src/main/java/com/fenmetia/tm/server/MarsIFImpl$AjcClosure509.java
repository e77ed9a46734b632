/*
 * Defers createMeetingAttendants and returns null. It reads the instance from args[0] of run and
 * everything else from stored state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure509 extends AroundClosure {

    public MarsIFImpl$AjcClosure509(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // State slot 0 is skipped. Slots 1 to 3 are unboxed ints, slots 4 and 5 raw Lists and slot
        // 6 the JoinPoint.
        MarsIFImpl.createMeetingAttendants_aroundBody508((MarsIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (List)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
