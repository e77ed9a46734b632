/*
 * Calls updateMeetingInfoChangeRepeat_aroundBody558 with a form, company, user, meeting, event
 * configuration and a raw List, and returns null because no result is taken from the call.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure559 extends AroundClosure {

    public MarsIFImpl$AjcClosure559(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // The MarsIFImpl comes from index 0 of the run argument; stored slots 1 to 7 provide the
        // other arguments.
        MarsIFImpl.updateMeetingInfoChangeRepeat_aroundBody558((MarsIFImpl)_state[0],(FormSetting)this.state[1],(Company)this.state[2],(User)this.state[3],(MeetingBase)this.state[4],(EventIFImpl.EventConfiguration)this.state[5],(List)this.state[6],(JoinPoint)this.state[7]);
        return null;
    }
}
