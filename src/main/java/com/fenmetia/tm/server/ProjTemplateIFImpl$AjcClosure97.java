/*
 * Lets an around advice proceed into ProjTemplateIFImpl.createProjectTemplateFromXML_aroundBody96,
 * with the instance from run's args and the other arguments from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure97 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure97(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[0] is not read; the body's int result is boxed by Conversions.intObject to fit
        // run's Object return type.
        return Conversions.intObject(ProjTemplateIFImpl.createProjectTemplateFromXML_aroundBody96((ProjTemplateIFImpl) args[0], (Company) state[1], (User) state[2], (String) state[3], (Element) state[4], (JoinPoint) state[5]));
    }
}
