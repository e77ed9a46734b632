/*
 * Replays a captured deleteMeetingExtAttendant_aroundBody622 call for around advice, and because
 * the body returns nothing, run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure623 extends AroundClosure {
    public MarsIFImpl$AjcClosure623(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Both the target in slot 0 and the int in slot 1 are read from the state stored at
        // construction.
        MarsIFImpl.deleteMeetingExtAttendant_aroundBody622((MarsIFImpl)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
        return null;
    }
}
