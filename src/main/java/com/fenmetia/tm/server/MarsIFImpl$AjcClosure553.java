/*
 * Calls updateMeetingInfoNoChangeRepeatSetting_aroundBody552 for a meeting with a form, company,
 * user and event configuration, returning null because no result is taken from the call.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure553 extends AroundClosure {

    public MarsIFImpl$AjcClosure553(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // The target instance is taken from the run argument, and stored slots 1 to 6 give the
        // remaining arguments.
        MarsIFImpl.updateMeetingInfoNoChangeRepeatSetting_aroundBody552((MarsIFImpl)_state[0],(FormSetting)this.state[1],(Company)this.state[2],(User)this.state[3],(MeetingBase)this.state[4],(EventIFImpl.EventConfiguration)this.state[5],(JoinPoint)this.state[6]);
        return null;
    }
}
