/*
 * Invokes updateMeetingMinute_aroundBody540 using seven stored values and returns whatever Object
 * it produces, with no conversion because the result is already a reference type.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure541 extends AroundClosure {

    public MarsIFImpl$AjcClosure541(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Slot order must be MarsIFImpl, Company, User, FormSetting, MeetingMinutes,
        // ValidationException, JoinPoint; any other type in a slot fails its cast.
        Object retVal = MarsIFImpl.updateMeetingMinute_aroundBody540((MarsIFImpl)this.state[0],(Company)this.state[1],(User)this.state[2],(FormSetting)this.state[3],(MeetingMinutes)this.state[4],(ValidationException)this.state[5],(JoinPoint)this.state[6]);
        return retVal;
    }
}
