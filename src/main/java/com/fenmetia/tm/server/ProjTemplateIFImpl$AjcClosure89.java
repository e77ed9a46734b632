/*
 * Lets an around advice proceed into ProjTemplateIFImpl.processColorTags_aroundBody88, with the
 * instance from run's args and the Element, int and JoinPoint from state slots 1 to 3, returning
 * null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure89 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure89(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        ProjTemplateIFImpl.processColorTags_aroundBody88((ProjTemplateIFImpl) args[0], (Element) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
