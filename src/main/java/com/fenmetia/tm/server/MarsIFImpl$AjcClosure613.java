/*
 * Replays a captured deleteMeetingAttendant_aroundBody612 call for around advice, and because the
 * body returns nothing, run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure613 extends AroundClosure {
    public MarsIFImpl$AjcClosure613(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Both the target in slot 0 and the int in slot 1 come from the stored state.
        MarsIFImpl.deleteMeetingAttendant_aroundBody612((MarsIFImpl)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
        return null;
    }
}
