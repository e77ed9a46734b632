/*
 * Defers createMeetingAttendants with all seven values from the stored state array, and returns
 * null afterwards.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure511 extends AroundClosure {

    public MarsIFImpl$AjcClosure511(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Slot 0 is the MarsIFImpl, slots 1 to 3 ints, slots 4 and 5 Lists and slot 6 the
        // JoinPoint; run's own args are not read.
        MarsIFImpl.createMeetingAttendants_aroundBody510((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (List)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
