/*
 * Defers createMeetingDiscussions, unpacking seven stored values and returning null after the body
 * completes.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure495 extends AroundClosure {

    public MarsIFImpl$AjcClosure495(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Slots 0 and 1 are MarsIFImpl instances, slot 2 an int, slot 3 a raw Map, slots 4 and 5
        // ints and slot 6 the JoinPoint.
        MarsIFImpl.createMeetingDiscussions_aroundBody494((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), (Map)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
