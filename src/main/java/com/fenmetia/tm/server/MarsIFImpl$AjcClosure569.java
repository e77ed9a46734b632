/*
 * Invokes updateSingleMeetingInstanceInfo_aroundBody568 with a form, company, user, meeting
 * instance, event configuration and JSONObject, and returns its Object result as is.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure569 extends AroundClosure {

    public MarsIFImpl$AjcClosure569(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // The MarsIFImpl is taken from element 0 of the run argument rather than from stored
        // state; slots 1 to 7 supply the other seven parameters.
        Object retVal = MarsIFImpl.updateSingleMeetingInstanceInfo_aroundBody568((MarsIFImpl)_state[0],(FormSetting)this.state[1],(Company)this.state[2],(User)this.state[3],(MeetingInstanceBase)this.state[4],(EventIFImpl.EventConfiguration)this.state[5],(JSONObject)this.state[6],(JoinPoint)this.state[7]);
        return retVal;
    }
}
