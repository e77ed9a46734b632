/*
 * Defers createMeetingDiscussions, taking all six values from the state array kept at construction
 * and returning null.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure503 extends AroundClosure {

    public MarsIFImpl$AjcClosure503(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Slot layout is MarsIFImpl, an int, a raw Map, two ints, then the JoinPoint; the args
        // parameter is not used.
        MarsIFImpl.createMeetingDiscussions_aroundBody502((MarsIFImpl)state[0], Conversions.intValue(state[1]), (Map)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
