/*
 * Defers ProjTemplateIFImpl.processData_aroundBody50 behind an AspectJ AroundClosure. The receiver
 * instance comes from the args passed to run, while the other fifteen values come from state slots
 * 1 to 15. Slot 0 of the state is never read, and everything is forwarded in order.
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

public class ProjTemplateIFImpl$AjcClosure51 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure51(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // args must be non-null and hold at least one element of type ProjTemplateIFImpl;
        // otherwise this line throws before the body runs.
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) args[0];
        Company company0 = (Company) state[1];
        User user0 = (User) state[2];
        // Slot 3 holds a boxed number that Conversions.intValue turns into taskRange1.
        int taskRange1 = ((Conversions.intValue(state[3])));
        ProjUda pu = (ProjUda) state[4];
        ProjSda ps = (ProjSda) state[5];
        Element elem1 = (Element) state[6];
        List resourceIDList1 = (List) state[7];
        ProjTemplate projTemplate_1 = (ProjTemplate) state[8];
        Element elem2 = (Element) state[9];
        List projectIDList1 = (List) state[10];
        List resourceLevelList1 = (List) state[11];
        List scheduledTLClazzList1 = (List) state[12];
        List taskSchedList1 = (List) state[13];
        Map m_MakeProjectMap = (Map) state[14];
        JoinPoint joinPoint = (JoinPoint) state[15];
        ProjTemplateIFImpl.processData_aroundBody50(ajc$this, company0, user0, taskRange1, pu, ps, elem1, resourceIDList1, projTemplate_1, elem2, projectIDList1, resourceLevelList1, scheduledTLClazzList1, taskSchedList1, m_MakeProjectMap, joinPoint);
        // The void body gives no value to pass back.
        return null;
    }
}
