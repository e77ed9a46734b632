/*
 * Defers ProjTemplateIFImpl.processFolder_aroundBody44 behind an AspectJ AroundClosure holding
 * twelve slots by position. run reads them back, converts the boxed updateFlag to an int, and
 * passes the values to the body in the same order, returning null since nothing comes back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;

import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure45 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure45(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Only the stored state is consulted; the args array passed to run is ignored.
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        ProjTemplateIFImpl ajc$target = (ProjTemplateIFImpl) state[1];
        Company company1 = (Company) state[2];
        User user1 = (User) state[3];
        ProjectBase project1 = (ProjectBase) state[4];
        // Conversions.intValue unboxes slot 5, which must hold a numeric wrapper.
        int updateFlag = ((Conversions.intValue(state[5])));
        Element elem = (Element) state[6];
        Map m_UdaFO = (Map) state[7];
        Map m_UdaCM = (Map) state[8];
        // Slot 9 is passed as a raw Set, so its element type is not checked here.
        Set defaultTabs = (Set) state[9];
        Map pmap = (Map) state[10];
        JoinPoint joinPoint = (JoinPoint) state[11];
        ProjTemplateIFImpl.processFolder_aroundBody44(ajc$this, ajc$target, company1, user1, project1, updateFlag, elem, m_UdaFO, m_UdaCM, defaultTabs, pmap, joinPoint);
        return null;
    }
}
