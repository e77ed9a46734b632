/*
 * Defers createMeeting and returns null. Every argument, from the MarsIFImpl in slot 0 to the
 * JoinPoint in slot 6, is taken from stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure515 extends AroundClosure {

    public MarsIFImpl$AjcClosure515(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Slot 4 is unboxed to int with Conversions.intValue, and slot 5 is an
        // EventIFImpl.EventConfiguration.
        MarsIFImpl.createMeeting_aroundBody514((MarsIFImpl)state[0], (Company)state[1], (User)state[2], (FormSetting)state[3], Conversions.intValue(state[4]), (EventIFImpl.EventConfiguration)state[5], (JoinPoint)state[6]);
        return null;
    }
}
