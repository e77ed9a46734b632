/*
 * Replays a captured updateMeetingAgenda_aroundBody580 call for around advice, and because the
 * body returns nothing, run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure581 extends AroundClosure {
    public MarsIFImpl$AjcClosure581(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The MarsIFImpl target comes from args[0] of this run call, while slots 1 to 6 come from
        // the state stored at construction.
        MarsIFImpl.updateMeetingAgenda_aroundBody580((MarsIFImpl)args[0], (Company)state[1], (User)state[2], (MeetingBase)state[3], Conversions.intValue(state[4]), (String)state[5], (JoinPoint)state[6]);
        return null;
    }
}
