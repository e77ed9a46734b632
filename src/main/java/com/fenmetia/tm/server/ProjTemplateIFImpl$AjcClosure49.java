/*
 * Runs ProjTemplateIFImpl.processResourceEstimates_aroundBody48 later through an AspectJ
 * AroundClosure over ten state slots. The two numbers that follow the instances are stored boxed
 * and unboxed in run, then every value goes to the body in slot order.
 */
package com.fenmetia.tm.server;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure49 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure49(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        ProjTemplateIFImpl ajc$target = (ProjTemplateIFImpl) state[1];
        // Slots 2 and 3 must hold numeric wrappers; Conversions.intValue restores offsetDay and
        // hoursPerManDay1 as ints.
        int offsetDay = ((Conversions.intValue(state[2])));
        int hoursPerManDay1 = ((Conversions.intValue(state[3])));
        List resourceIDList1 = (List) state[4];
        Element elem = (Element) state[5];
        Map m_Resource = (Map) state[6];
        Map npsm1 = (Map) state[7];
        Map m_UdaRI = (Map) state[8];
        JoinPoint joinPoint = (JoinPoint) state[9];
        ProjTemplateIFImpl.processResourceEstimates_aroundBody48(ajc$this, ajc$target, offsetDay, hoursPerManDay1, resourceIDList1, elem, m_Resource, npsm1, m_UdaRI, joinPoint);
        // No result exists for the void body, so null is returned.
        return null;
    }
}
