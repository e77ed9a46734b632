/*
 * Defers createEventAndMeetingInstance, reading all nine values from the state array kept by the
 * constructor, including the JoinPoint in slot 8, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure493 extends AroundClosure {

    public MarsIFImpl$AjcClosure493(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Slot 0 is the only MarsIFImpl here. Slot 5 is unboxed to int and slots 6 and 7 are raw
        // Maps.
        MarsIFImpl.createEventAndMeetingInstance_aroundBody492((MarsIFImpl)state[0], (User)state[1], (Company)state[2], (FormSetting)state[3], (EventIFImpl.EventConfiguration)state[4], Conversions.intValue(state[5]), (Map)state[6], (Map)state[7], (JoinPoint)state[8]);
        return null;
    }
}
