/*
 * Lets an around advice proceed into ProjTemplateIFImpl.processColorTags_aroundBody90, reading the
 * instance, Element, int and JoinPoint from state slots 0 to 3 and returning null, with run's args
 * unused.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure91 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure91(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        ProjTemplateIFImpl.processColorTags_aroundBody90((ProjTemplateIFImpl) state[0], (Element) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
