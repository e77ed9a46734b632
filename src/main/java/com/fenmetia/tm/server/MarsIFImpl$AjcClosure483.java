/*
 * Defers a createMeeting call that has no result. Run reads the two MarsIFImpl instances, company,
 * user, form settings, an int and an event configuration from stored state, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure483 extends AroundClosure {

    public MarsIFImpl$AjcClosure483(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // EventConfiguration is a nested type of EventIFImpl. Slot 7 carries the JoinPoint, which
        // is passed through to the body.
        MarsIFImpl.createMeeting_aroundBody482((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Company)state[2], (User)state[3], (FormSetting)state[4], Conversions.intValue(state[5]), (EventIFImpl.EventConfiguration)state[6], (JoinPoint)state[7]);
        return null;
    }
}
