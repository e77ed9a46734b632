/*
 * Defers createEventAndMeetingInstance, feeding it ten values from the stored state array. It
 * returns null since the body produces nothing to pass back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure485 extends AroundClosure {

    public MarsIFImpl$AjcClosure485(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Slots 0 and 1 are MarsIFImpl, followed by User, Company, FormSetting,
        // EventConfiguration, an unboxed int, two raw Maps, and the JoinPoint in slot 9.
        MarsIFImpl.createEventAndMeetingInstance_aroundBody484((MarsIFImpl)state[0], (MarsIFImpl)state[1], (User)state[2], (Company)state[3], (FormSetting)state[4], (EventIFImpl.EventConfiguration)state[5], Conversions.intValue(state[6]), (Map)state[7], (Map)state[8], (JoinPoint)state[9]);
        return null;
    }
}
