/*
 * Packages the eleven arguments of ProjTemplateIFImpl.processDocs_aroundBody46 into an AspectJ
 * AroundClosure and replays them on run. Each slot is cast to the type the body expects and
 * forwarded by position; because the body is void, run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure47 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure47(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The maps in slots 5, 7, 8 and 9 are cast only to raw Map, so their contents reach the
        // body unchecked.
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        ProjTemplateIFImpl ajc$target = (ProjTemplateIFImpl) state[1];
        Company company1 = (Company) state[2];
        User user1 = (User) state[3];
        ProjectBase project1 = (ProjectBase) state[4];
        Map m_UdaDC = (Map) state[5];
        Element elem = (Element) state[6];
        Map m_UdaFO1 = (Map) state[7];
        Map m_UdaCM1 = (Map) state[8];
        Map m_ProjectDocs = (Map) state[9];
        JoinPoint joinPoint = (JoinPoint) state[10];
        ProjTemplateIFImpl.processDocs_aroundBody46(ajc$this, ajc$target, company1, user1, project1, m_UdaDC, elem, m_UdaFO1, m_UdaCM1, m_ProjectDocs, joinPoint);
        return null;
    }
}
