/*
 * Carries the five values needed by ProjTemplateIFImpl.processTaskDependencies_aroundBody42 in an
 * AspectJ AroundClosure. It invokes that body when run is called and returns null, since the body
 * has no result.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure43 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure43(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Slots 0 to 4 must hold, in order, two ProjTemplateIFImpl instances, an Element, a Map
        // and a JoinPoint, or the casts below fail.
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        ProjTemplateIFImpl ajc$target = (ProjTemplateIFImpl) state[1];
        Element elem2 = (Element) state[2];
        Map m_ProjectTDL = (Map) state[3];
        JoinPoint joinPoint = (JoinPoint) state[4];
        ProjTemplateIFImpl.processTaskDependencies_aroundBody42(ajc$this, ajc$target, elem2, m_ProjectTDL, joinPoint);
        return null;
    }
}
