/*
 * Runs updateMeetingInfoNoChangeRepeatSetting_aroundBody546 with stored form, company, user,
 * meeting and event configuration arguments, and returns null because no result is taken from the
 * call.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure547 extends AroundClosure {

    public MarsIFImpl$AjcClosure547(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Both leading slots are cast to MarsIFImpl and slot 7 carries the JoinPoint; the array
        // passed to run is unused.
        MarsIFImpl.updateMeetingInfoNoChangeRepeatSetting_aroundBody546((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],(FormSetting)this.state[2],(Company)this.state[3],(User)this.state[4],(MeetingBase)this.state[5],(EventIFImpl.EventConfiguration)this.state[6],(JoinPoint)this.state[7]);
        return null;
    }
}
