/*
 * Invokes updateMeetingInfoNoChangeRepeatSetting_aroundBody554 with seven stored values and
 * returns null, because no value is taken from the call.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure555 extends AroundClosure {

    public MarsIFImpl$AjcClosure555(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Here the MarsIFImpl comes from stored slot 0, not from the run argument, and slot 6
        // holds the JoinPoint.
        MarsIFImpl.updateMeetingInfoNoChangeRepeatSetting_aroundBody554((MarsIFImpl)this.state[0],(FormSetting)this.state[1],(Company)this.state[2],(User)this.state[3],(MeetingBase)this.state[4],(EventIFImpl.EventConfiguration)this.state[5],(JoinPoint)this.state[6]);
        return null;
    }
}
