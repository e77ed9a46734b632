/*
 * Replays a call to ProjTemplateIFImpl.processData_aroundBody52 from an AspectJ AroundClosure
 * whose sixteen state slots supply every argument, including the instance in slot 0. run casts
 * each slot to the body's parameter type, unboxes updateFlag1 and forwards the values by position
 * before returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure53 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure53(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args parameter is ignored here, unlike the closures that take the instance from
        // args[0].
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        Company company1 = (Company) state[1];
        User user1 = (User) state[2];
        // Slot 3 must be a numeric wrapper for Conversions.intValue to produce updateFlag1.
        int updateFlag1 = ((Conversions.intValue(state[3])));
        ProjUda pu = (ProjUda) state[4];
        ProjSda ps = (ProjSda) state[5];
        Element elem2 = (Element) state[6];
        List resourceIDList1 = (List) state[7];
        ProjTemplate projTemplate_2 = (ProjTemplate) state[8];
        // Two Element values travel separately, elem2 from slot 6 and elem3 from slot 9, so the
        // casts would not catch those two slots being swapped.
        Element elem3 = (Element) state[9];
        List projectIDList1 = (List) state[10];
        List resourceLevelList1 = (List) state[11];
        List scheduledTLClazzList1 = (List) state[12];
        List taskSchedList1 = (List) state[13];
        Map m_MakeProjectMap = (Map) state[14];
        JoinPoint joinPoint = (JoinPoint) state[15];
        ProjTemplateIFImpl.processData_aroundBody52(ajc$this, company1, user1, updateFlag1, pu, ps, elem2, resourceIDList1, projTemplate_2, elem3, projectIDList1, resourceLevelList1, scheduledTLClazzList1, taskSchedList1, m_MakeProjectMap, joinPoint);
        return null;
    }
}
