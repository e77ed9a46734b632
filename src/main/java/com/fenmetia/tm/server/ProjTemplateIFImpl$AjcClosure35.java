/*
 * Defers a call to ProjTemplateIFImpl.processTopics_aroundBody34 behind an AspectJ AroundClosure.
 * The constructor keeps an Object array, and run later unpacks its fifteen slots by fixed position
 * and forwards them in the same order. Slot order is the contract between whoever builds the array
 * and this class, so inserting or moving a slot means changing every index here.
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

public class ProjTemplateIFImpl$AjcClosure35 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure35(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args parameter is not read; both instances and all data come from the stored state.
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        ProjTemplateIFImpl ajc$target = (ProjTemplateIFImpl) state[1];
        Company company0 = (Company) state[2];
        User user0 = (User) state[3];
        ProjectBase project0 = (ProjectBase) state[4];
        ProjUda pu = (ProjUda) state[5];
        Map m_UdaCT_1 = (Map) state[6];
        Element elem1 = (Element) state[7];
        Map m_UdaTI_1 = (Map) state[8];
        Map m_Task = (Map) state[9];
        Map m_Resource = (Map) state[10];
        List resourceIDList1 = (List) state[11];
        List scheduledTLClazzList1 = (List) state[12];
        String taskSchedKey1 = (String) state[13];
        JoinPoint joinPoint = (JoinPoint) state[14];
        ProjTemplateIFImpl.processTopics_aroundBody34(ajc$this, ajc$target, company0, user0, project0, pu, m_UdaCT_1, elem1, m_UdaTI_1, m_Task, m_Resource, resourceIDList1, scheduledTLClazzList1, taskSchedKey1, joinPoint);
        // The body is void, so run always answers null.
        return null;
    }
}
