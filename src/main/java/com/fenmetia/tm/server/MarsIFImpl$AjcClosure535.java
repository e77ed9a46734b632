/*
 * Calls createMeetingMinute_aroundBody534 for a company, user and meeting instance, returning its
 * int result boxed as an Integer.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure535 extends AroundClosure {

    public MarsIFImpl$AjcClosure535(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // The MarsIFImpl comes from the array passed to run, while Company, User, MeetingInstance
        // and JoinPoint come from stored state slots 1 to 4.
        int retVal = MarsIFImpl.createMeetingMinute_aroundBody534((MarsIFImpl)_state[0],(Company)this.state[1],(User)this.state[2],(MeetingInstance)this.state[3],(JoinPoint)this.state[4]);
        return Conversions.intObject(retVal);
    }
}
