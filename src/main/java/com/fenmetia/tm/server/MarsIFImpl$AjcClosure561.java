/*
 * Invokes updateMeetingInfoChangeRepeat_aroundBody560 using eight stored values, then returns null
 * because the call's outcome is not captured.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure561 extends AroundClosure {

    public MarsIFImpl$AjcClosure561(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Slot order is MarsIFImpl, FormSetting, Company, User, MeetingBase, event configuration,
        // List, JoinPoint; a mismatch throws ClassCastException.
        MarsIFImpl.updateMeetingInfoChangeRepeat_aroundBody560((MarsIFImpl)this.state[0],(FormSetting)this.state[1],(Company)this.state[2],(User)this.state[3],(MeetingBase)this.state[4],(EventIFImpl.EventConfiguration)this.state[5],(List)this.state[6],(JoinPoint)this.state[7]);
        return null;
    }
}
