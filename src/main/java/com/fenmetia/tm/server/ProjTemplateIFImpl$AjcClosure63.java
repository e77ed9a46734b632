/*
 * Runs ProjTemplateIFImpl.processResourceEstimates_aroundBody62 later through an AspectJ
 * AroundClosure. The instance comes from args[0] of run; offsetDay, hoursPerManDay1 and the
 * remaining values come from state slots 1 to 8, with the two ints unboxed.
 */
package com.fenmetia.tm.server;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure63 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure63(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // A null or empty args array fails here before any state slot is read.
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) args[0];
        int offsetDay = ((Conversions.intValue(state[1])));
        int hoursPerManDay1 = ((Conversions.intValue(state[2])));
        List resourceIDList1 = (List) state[3];
        Element elem = (Element) state[4];
        Map m_Resource = (Map) state[5];
        Map npsm = (Map) state[6];
        Map m_RI = (Map) state[7];
        JoinPoint joinPoint = (JoinPoint) state[8];
        ProjTemplateIFImpl.processResourceEstimates_aroundBody62(ajc$this, offsetDay, hoursPerManDay1, resourceIDList1, elem, m_Resource, npsm, m_RI, joinPoint);
        return null;
    }
}
