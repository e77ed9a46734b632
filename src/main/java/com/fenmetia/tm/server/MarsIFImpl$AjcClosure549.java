/*
 * Calls updateMeetingInfo_aroundBody548 with a form, company, user, meeting, event configuration
 * and a JSONObject, handing its Object result straight back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure549 extends AroundClosure {

    public MarsIFImpl$AjcClosure549(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // The MarsIFImpl target is read from index 0 of the run argument; stored slot 0 is not
        // used, and slots 1 to 7 supply the rest.
        Object retVal = MarsIFImpl.updateMeetingInfo_aroundBody548((MarsIFImpl)_state[0],(FormSetting)this.state[1],(Company)this.state[2],(User)this.state[3],(MeetingBase)this.state[4],(EventIFImpl.EventConfiguration)this.state[5],(JSONObject)this.state[6],(JoinPoint)this.state[7]);
        return retVal;
    }
}
