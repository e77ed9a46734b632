/*
 * Defers createMeetingDiscussions and returns null. The instance comes from the array given to run
 * and the rest comes from stored state.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure501 extends AroundClosure {

    public MarsIFImpl$AjcClosure501(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // args[0] must be a MarsIFImpl and state slot 0 is not read. Slots 1 to 5 hold an int, a
        // Map, an int, an int and the JoinPoint.
        MarsIFImpl.createMeetingDiscussions_aroundBody500((MarsIFImpl)args[0], Conversions.intValue(state[1]), (Map)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
