/*
 * Replays a captured updateMeetingInstanceAgenda_aroundBody586 call for around advice, and because
 * the body returns nothing, run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure587 extends AroundClosure {
    public MarsIFImpl$AjcClosure587(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target is taken from args[0] of this run call, while slots 3 and 4 of the stored
        // state are unboxed to int.
        MarsIFImpl.updateMeetingInstanceAgenda_aroundBody586((MarsIFImpl)args[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (JoinPoint)state[6]);
        return null;
    }
}
