/*
 * Defers ProjTemplateIFImpl.processTaskDependencies_aroundBody70 behind an AspectJ AroundClosure.
 * It takes the instance from args[0] of run and the element, map and JoinPoint from state slots 1
 * to 3.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure71 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure71(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // A null or empty args array fails here.
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) args[0];
        Element elem2 = (Element) state[1];
        Map m_ProjectTDL = (Map) state[2];
        JoinPoint joinPoint = (JoinPoint) state[3];
        ProjTemplateIFImpl.processTaskDependencies_aroundBody70(ajc$this, elem2, m_ProjectTDL, joinPoint);
        return null;
    }
}
