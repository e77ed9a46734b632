/*
 * Wraps a delayed call to ProjTemplateIFImpl.processTasks_aroundBody38 as an AspectJ AroundClosure
 * whose state array carries eighteen values by position. run reads them back in order, unboxes the
 * two primitives and hands everything to the body, ignoring its own args parameter.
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

public class ProjTemplateIFImpl$AjcClosure39 extends AroundClosure {

    /**
     * The array is kept as is; its slot layout must match the casts in run.
     */
    public ProjTemplateIFImpl$AjcClosure39(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        ProjTemplateIFImpl ajc$target = (ProjTemplateIFImpl) state[1];
        Company company1 = (Company) state[2];
        User user1 = (User) state[3];
        ProjectBase project1 = (ProjectBase) state[4];
        ProjUda pu = (ProjUda) state[5];
        ProjSda ps = (ProjSda) state[6];
        Map npsm_1 = (Map) state[7];
        List resourceIDList1 = (List) state[8];
        // Slot 9 holds a boxed number; Conversions.intValue turns it back into the int the body
        // expects.
        int updateFlag = ((Conversions.intValue(state[9])));
        Element elem2 = (Element) state[10];
        Map m_ProjectTL = (Map) state[11];
        Map m_UdaTI_2 = (Map) state[12];
        Map m_UdaCM_1 = (Map) state[13];
        Element elem3 = (Element) state[14];
        // Slot 15 is unboxed the same way into the boolean regenId.
        boolean regenId = ((Conversions.booleanValue(state[15])));
        Map pmap = (Map) state[16];
        JoinPoint joinPoint = (JoinPoint) state[17];
        ProjTemplateIFImpl.processTasks_aroundBody38(ajc$this, ajc$target, company1, user1, project1, pu, ps, npsm_1, resourceIDList1, updateFlag, elem2, m_ProjectTL, m_UdaTI_2, m_UdaCM_1, elem3, regenId, pmap, joinPoint);
        // The body returns nothing, so run yields null.
        return null;
    }
}
