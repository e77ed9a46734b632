/*
 * Defers ProjTemplateIFImpl.processTasks_aroundBody58 with an AspectJ AroundClosure. The instance
 * is read from args[0] of run, and the other sixteen arguments come from state slots 1 to 16, two
 * of them unboxed primitives; slot 0 is left unread. The values reach the body in order, and run
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure59 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure59(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Requires a non-empty args array holding a ProjTemplateIFImpl at index 0, or this line
        // throws.
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) args[0];
        Company company1 = (Company) state[1];
        User user1 = (User) state[2];
        ProjectBase project1 = (ProjectBase) state[3];
        ProjUda pu = (ProjUda) state[4];
        ProjSda ps = (ProjSda) state[5];
        Map npsm = (Map) state[6];
        List resourceIDList1 = (List) state[7];
        // Conversions.intValue restores updateFlag from the boxed number in slot 8.
        int updateFlag = ((Conversions.intValue(state[8])));
        Element elem1 = (Element) state[9];
        Map m_Project = (Map) state[10];
        Map m_UdaTI = (Map) state[11];
        Map m_UdaCM = (Map) state[12];
        Element elem2 = (Element) state[13];
        // Slot 14 is unboxed into regenId the same way.
        boolean regenId = ((Conversions.booleanValue(state[14])));
        Map pmap = (Map) state[15];
        JoinPoint joinPoint = (JoinPoint) state[16];
        ProjTemplateIFImpl.processTasks_aroundBody58(ajc$this, company1, user1, project1, pu, ps, npsm, resourceIDList1, updateFlag, elem1, m_Project, m_UdaTI, m_UdaCM, elem2, regenId, pmap, joinPoint);
        return null;
    }
}
