/*
 * Replays ProjTemplateIFImpl.processTaskSchedules_aroundBody68 from an AspectJ AroundClosure that
 * draws all six arguments from its state, with the instance in slot 0, and returns null after the
 * void body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure69 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure69(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args passed to run are ignored, so the values are fixed when the closure is
        // constructed.
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        Company company1 = (Company) state[1];
        ProjectBase project1 = (ProjectBase) state[2];
        Element elem2 = (Element) state[3];
        Map m_Project = (Map) state[4];
        JoinPoint joinPoint = (JoinPoint) state[5];
        ProjTemplateIFImpl.processTaskSchedules_aroundBody68(ajc$this, company1, project1, elem2, m_Project, joinPoint);
        return null;
    }
}
