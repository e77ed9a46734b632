/*
 * Defers createEventAndMeetingInstance and returns null. The instance comes from the array passed
 * to run and the other eight values come from stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure491 extends AroundClosure {

    public MarsIFImpl$AjcClosure491(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Precondition: args must be non-null with a MarsIFImpl at index 0, or run fails before
        // the body is reached; state slot 0 is not read.
        MarsIFImpl.createEventAndMeetingInstance_aroundBody490((MarsIFImpl)args[0], (User)state[1], (Company)state[2], (FormSetting)state[3], (EventIFImpl.EventConfiguration)state[4], Conversions.intValue(state[5]), (Map)state[6], (Map)state[7], (JoinPoint)state[8]);
        return null;
    }
}
