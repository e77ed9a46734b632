/*
 * Lets ProjTemplateIFImpl.processTaskSchedules_aroundBody40 run later through an AspectJ
 * AroundClosure. run unpacks the seven stored slots in order, with the two ProjTemplateIFImpl
 * references first and the JoinPoint last, and returns null after the void body finishes.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure41 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure41(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args parameter plays no part; only the stored state feeds the call.
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        ProjTemplateIFImpl ajc$target = (ProjTemplateIFImpl) state[1];
        Company company1 = (Company) state[2];
        ProjectBase project1 = (ProjectBase) state[3];
        Element elem1 = (Element) state[4];
        Map m_Resource = (Map) state[5];
        JoinPoint joinPoint = (JoinPoint) state[6];
        ProjTemplateIFImpl.processTaskSchedules_aroundBody40(ajc$this, ajc$target, company1, project1, elem1, m_Resource, joinPoint);
        return null;
    }
}
