/*
 * Defers ProjTemplateIFImpl.processTaskSchedules_aroundBody66 in an AspectJ AroundClosure. The
 * receiver is read from args[0] of run, while the company, project, element, map and JoinPoint
 * come from state slots 1 to 5.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure67 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure67(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // State slot 0 is not used, and a missing args element throws here.
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) args[0];
        Company company1 = (Company) state[1];
        ProjectBase project1 = (ProjectBase) state[2];
        Element elem1 = (Element) state[3];
        Map m_Resource = (Map) state[4];
        JoinPoint joinPoint = (JoinPoint) state[5];
        ProjTemplateIFImpl.processTaskSchedules_aroundBody66(ajc$this, company1, project1, elem1, m_Resource, joinPoint);
        return null;
    }
}
