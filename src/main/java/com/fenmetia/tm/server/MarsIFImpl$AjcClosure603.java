/*
 * Replays a captured updateMeetingInstanceNote_aroundBody602 call for around advice, and because
 * the body returns nothing, run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure603 extends AroundClosure {
    public MarsIFImpl$AjcClosure603(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every argument, including the target in slot 0, comes from the stored state, and slots 3
        // and 4 are unboxed to int.
        MarsIFImpl.updateMeetingInstanceNote_aroundBody602((MarsIFImpl)state[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (JoinPoint)state[6]);
        return null;
    }
}
