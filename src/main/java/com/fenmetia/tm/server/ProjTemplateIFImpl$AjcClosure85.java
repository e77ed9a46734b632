/*
 * Lets an around advice proceed into ProjTemplateIFImpl.processIterationStatus_aroundBody84, with
 * the target from run's args and the rest from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure85 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure85(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.intValue unboxes state[3] into the int parameter; null is returned because
        // the body yields no value.
        ProjTemplateIFImpl.processIterationStatus_aroundBody84((ProjTemplateIFImpl) args[0], (Company) state[1], (User) state[2], Conversions.intValue(state[3]), (Element) state[4], (JoinPoint) state[5]);
        return null;
    }
}
