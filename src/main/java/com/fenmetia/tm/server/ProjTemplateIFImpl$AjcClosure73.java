/*
 * Holds the four arguments of ProjTemplateIFImpl.processTaskDependencies_aroundBody72 in an
 * AspectJ AroundClosure, with the instance in slot 0. It calls the body on run and returns null.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure73 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure73(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args array passed to run is not read.
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        Element elem2 = (Element) state[1];
        Map m_ProjectTDL = (Map) state[2];
        JoinPoint joinPoint = (JoinPoint) state[3];
        ProjTemplateIFImpl.processTaskDependencies_aroundBody72(ajc$this, elem2, m_ProjectTDL, joinPoint);
        return null;
    }
}
