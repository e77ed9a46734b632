/*
 * Defers a createMeeting variant that works from a WebMacro WebContext and a resource bundle, and
 * returns its int result boxed as an Integer.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.webmacro.servlet.WebContext;

public class MarsIFImpl$AjcClosure487 extends AroundClosure {

    public MarsIFImpl$AjcClosure487(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // The MarsIFImpl is taken from args[0] of run. WebContext, Company, User, FormSetting,
        // CtuResourceBundle, EventConfiguration and JoinPoint come from state slots 1 to 7.
        return Conversions.intObject(MarsIFImpl.createMeeting_aroundBody486((MarsIFImpl)args[0], (WebContext)state[1], (Company)state[2], (User)state[3], (FormSetting)state[4], (CtuResourceBundle)state[5], (EventIFImpl.EventConfiguration)state[6], (JoinPoint)state[7]));
    }
}
