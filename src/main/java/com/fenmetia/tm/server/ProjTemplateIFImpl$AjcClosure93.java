/*
 * Lets an around advice proceed into ProjTemplateIFImpl.createProjectTemplateFromXML_aroundBody92
 * and hands back its int result boxed as an object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure93 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure93(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[0] and state[1] are both cast to ProjTemplateIFImpl; Conversions.intObject wraps
        // the int because run must return an Object.
        return Conversions.intObject(ProjTemplateIFImpl.createProjectTemplateFromXML_aroundBody92((ProjTemplateIFImpl) state[0], (ProjTemplateIFImpl) state[1], (Company) state[2], (User) state[3], (String) state[4], (Element) state[5], (JoinPoint) state[6]));
    }
}
