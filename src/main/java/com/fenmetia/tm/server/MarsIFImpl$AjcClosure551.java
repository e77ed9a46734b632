/*
 * Runs updateMeetingInfo_aroundBody550 from stored arguments and returns its Object result
 * unchanged, with no boxing needed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure551 extends AroundClosure {

    public MarsIFImpl$AjcClosure551(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // All eight arguments, from the MarsIFImpl at slot 0 to the JoinPoint at slot 7, come from
        // the constructor's array; the JSONObject sits in slot 6.
        Object retVal = MarsIFImpl.updateMeetingInfo_aroundBody550((MarsIFImpl)this.state[0],(FormSetting)this.state[1],(Company)this.state[2],(User)this.state[3],(MeetingBase)this.state[4],(EventIFImpl.EventConfiguration)this.state[5],(JSONObject)this.state[6],(JoinPoint)this.state[7]);
        return retVal;
    }
}
