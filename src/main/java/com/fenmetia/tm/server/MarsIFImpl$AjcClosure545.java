/*
 * Invokes updateMeetingInfoChangeRepeat_aroundBody544 with a form setting, company, user, meeting,
 * event configuration and list from stored state; no result is taken from the call, so run yields
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure545 extends AroundClosure {

    public MarsIFImpl$AjcClosure545(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Nine state slots, 0 through 8, are read; the raw List cast does not check the element
        // types.
        MarsIFImpl.updateMeetingInfoChangeRepeat_aroundBody544((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],(FormSetting)this.state[2],(Company)this.state[3],(User)this.state[4],(MeetingBase)this.state[5],(EventIFImpl.EventConfiguration)this.state[6],(List)this.state[7],(JoinPoint)this.state[8]);
        return null;
    }
}
