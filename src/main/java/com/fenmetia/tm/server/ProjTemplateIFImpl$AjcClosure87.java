/*
 * Lets an around advice proceed into ProjTemplateIFImpl.processIterationStatus_aroundBody86,
 * taking the instance and all arguments from the captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure87 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure87(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // run's args are ignored; state[3] becomes the int argument, and run returns null every
        // time.
        ProjTemplateIFImpl.processIterationStatus_aroundBody86((ProjTemplateIFImpl) state[0], (Company) state[1], (User) state[2], Conversions.intValue(state[3]), (Element) state[4], (JoinPoint) state[5]);
        return null;
    }
}
