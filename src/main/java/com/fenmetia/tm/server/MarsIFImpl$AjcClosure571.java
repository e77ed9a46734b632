/*
 * Lets around advice resume a captured call: run passes the eight values stored at construction to
 * updateSingleMeetingInstanceInfo_aroundBody570 and returns its result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure571 extends AroundClosure {
    public MarsIFImpl$AjcClosure571(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots are cast in parameter order with the JoinPoint last, and a slot of the wrong type
        // throws ClassCastException.
        return MarsIFImpl.updateSingleMeetingInstanceInfo_aroundBody570((MarsIFImpl)state[0], (FormSetting)state[1], (Company)state[2], (User)state[3], (MeetingInstanceBase)state[4], (EventIFImpl.EventConfiguration)state[5], (JSONObject)state[6], (JoinPoint)state[7]);
    }
}
