/*
 * Invokes createMeetingMinute_aroundBody536 with a stored company, user and meeting instance and
 * returns the int it yields as an Integer.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure537 extends AroundClosure {

    public MarsIFImpl$AjcClosure537(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // All five arguments, the MarsIFImpl in slot 0 included, are read from the constructor's
        // state array; _state is ignored.
        int retVal = MarsIFImpl.createMeetingMinute_aroundBody536((MarsIFImpl)this.state[0],(Company)this.state[1],(User)this.state[2],(MeetingInstance)this.state[3],(JoinPoint)this.state[4]);
        return Conversions.intObject(retVal);
    }
}
