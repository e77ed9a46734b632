/*
 * Replays a captured deleteMeetingAttendant_aroundBody610 call for around advice, and because the
 * body returns nothing, run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure611 extends AroundClosure {
    public MarsIFImpl$AjcClosure611(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from args[0] of this run call, while stored slot 1 is unboxed to int.
        MarsIFImpl.deleteMeetingAttendant_aroundBody610((MarsIFImpl)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
        return null;
    }
}
