/*
 * Invokes updateMeetingInstanceInfo_aroundBody564 with all arguments drawn from the array given to
 * the constructor, and passes the Object it returns back unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure565 extends AroundClosure {

    public MarsIFImpl$AjcClosure565(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Slot 0 holds the MarsIFImpl, slot 4 the MeetingInstanceBase, slot 6 the JSONObject and
        // slot 7 the JoinPoint; _state is not read.
        Object retVal = MarsIFImpl.updateMeetingInstanceInfo_aroundBody564((MarsIFImpl)this.state[0],(FormSetting)this.state[1],(Company)this.state[2],(User)this.state[3],(MeetingInstanceBase)this.state[4],(EventIFImpl.EventConfiguration)this.state[5],(JSONObject)this.state[6],(JoinPoint)this.state[7]);
        return retVal;
    }
}
