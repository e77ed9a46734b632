/*
 * Calls updateMeetingMinute_aroundBody538 with a company, user, form setting, meeting minutes and
 * a ValidationException, passing its Object result back unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure539 extends AroundClosure {

    public MarsIFImpl$AjcClosure539(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Stored slot 0 is skipped: the MarsIFImpl is taken from the run argument, and the other
        // six values come from stored slots 1 to 6.
        Object retVal = MarsIFImpl.updateMeetingMinute_aroundBody538((MarsIFImpl)_state[0],(Company)this.state[1],(User)this.state[2],(FormSetting)this.state[3],(MeetingMinutes)this.state[4],(ValidationException)this.state[5],(JoinPoint)this.state[6]);
        return retVal;
    }
}
