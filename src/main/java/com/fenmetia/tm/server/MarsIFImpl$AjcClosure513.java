/*
 * Defers a createMeeting call that yields nothing. It pulls the instance from the array passed to
 * run, and the company, user, form settings, int and event configuration from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure513 extends AroundClosure {

    public MarsIFImpl$AjcClosure513(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // A null or empty args array fails at args[0] before createMeeting_aroundBody512 is
        // entered; state slot 0 is not read.
        MarsIFImpl.createMeeting_aroundBody512((MarsIFImpl)args[0], (Company)state[1], (User)state[2], (FormSetting)state[3], Conversions.intValue(state[4]), (EventIFImpl.EventConfiguration)state[5], (JoinPoint)state[6]);
        return null;
    }
}
