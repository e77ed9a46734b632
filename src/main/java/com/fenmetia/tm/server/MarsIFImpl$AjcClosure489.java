/*
 * Defers the WebContext-based createMeeting call with every argument drawn from the state stored
 * at construction, and boxes the int it returns.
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

public class MarsIFImpl$AjcClosure489 extends AroundClosure {

    public MarsIFImpl$AjcClosure489(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Only super.state is read and the args parameter of run plays no part, so slot 0 must
        // already hold the MarsIFImpl.
        return Conversions.intObject(MarsIFImpl.createMeeting_aroundBody488((MarsIFImpl)state[0], (WebContext)state[1], (Company)state[2], (User)state[3], (FormSetting)state[4], (CtuResourceBundle)state[5], (EventIFImpl.EventConfiguration)state[6], (JoinPoint)state[7]));
    }
}
