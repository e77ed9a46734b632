/*
 * Lets an around advice proceed into ProjTemplateIFImpl.createProjectTemplateFromXML_aroundBody98
 * using only the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure99 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure99(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The instance comes from state[0] rather than args, and the int result is boxed with
        // Conversions.intObject because run returns Object.
        return Conversions.intObject(ProjTemplateIFImpl.createProjectTemplateFromXML_aroundBody98((ProjTemplateIFImpl) state[0], (Company) state[1], (User) state[2], (String) state[3], (Element) state[4], (JoinPoint) state[5]));
    }
}
