/*
 * Delays ProjTemplateIFImpl.processTopics_aroundBody56 through an AspectJ AroundClosure fed
 * entirely by fourteen state slots, the instance first and the JoinPoint last. run restores each
 * type by cast and passes the values in order, returning null afterwards.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure57 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure57(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args array given to run is not consulted.
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        Company company1 = (Company) state[1];
        User user1 = (User) state[2];
        ProjectBase project1 = (ProjectBase) state[3];
        ProjUda pu = (ProjUda) state[4];
        // Several slots share the Map type, so a mix-up among slots 5, 7, 8 and 9 passes every
        // cast and only shows in the body.
        Map m_UdaCT_2 = (Map) state[5];
        Element elem = (Element) state[6];
        Map m_UdaTI_1 = (Map) state[7];
        Map m_Task_1 = (Map) state[8];
        Map m_Resource_1 = (Map) state[9];
        List resourceIDList1 = (List) state[10];
        List scheduledTLClazzList1 = (List) state[11];
        String taskSchedKey1 = (String) state[12];
        JoinPoint joinPoint = (JoinPoint) state[13];
        ProjTemplateIFImpl.processTopics_aroundBody56(ajc$this, company1, user1, project1, pu, m_UdaCT_2, elem, m_UdaTI_1, m_Task_1, m_Resource_1, resourceIDList1, scheduledTLClazzList1, taskSchedKey1, joinPoint);
        return null;
    }
}
