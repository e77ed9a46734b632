/*
 * Holds the nine arguments of ProjTemplateIFImpl.processResourceEstimates_aroundBody64 in an
 * AspectJ AroundClosure and calls the body on run. Every value, the instance included, comes from
 * the stored state, and run returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure65 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure65(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        // Slots 1 and 2 are boxed numbers that Conversions.intValue turns back into offsetDay and
        // hoursPerManDay1 for the body.
        int offsetDay = ((Conversions.intValue(state[1])));
        int hoursPerManDay1 = ((Conversions.intValue(state[2])));
        List resourceIDList1 = (List) state[3];
        Element elem = (Element) state[4];
        Map m_Resource = (Map) state[5];
        Map npsm = (Map) state[6];
        Map m_RI = (Map) state[7];
        JoinPoint joinPoint = (JoinPoint) state[8];
        ProjTemplateIFImpl.processResourceEstimates_aroundBody64(ajc$this, offsetDay, hoursPerManDay1, resourceIDList1, elem, m_Resource, npsm, m_RI, joinPoint);
        return null;
    }
}
