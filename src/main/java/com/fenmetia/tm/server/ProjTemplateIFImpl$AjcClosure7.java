/*
 * Wraps ProjTemplateIFImpl.createSubTeam_aroundBody6 in an AspectJ AroundClosure holding seven
 * state slots. Unlike the void bodies elsewhere, this body produces a value, and run hands it
 * straight back to the around advice.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure7 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure7(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        ProjTemplateIFImpl ajc$target = (ProjTemplateIFImpl) state[1];
        // Slots 2 and 3 are boxed numbers, unboxed into hoursPerManDay and offset.
        int hoursPerManDay = ((Conversions.intValue(state[2])));
        int offset = ((Conversions.intValue(state[3])));
        List projectIDList = (List) state[4];
        List uclassIDList = (List) state[5];
        JoinPoint joinPoint = (JoinPoint) state[6];
        return ProjTemplateIFImpl.createSubTeam_aroundBody6(ajc$this, ajc$target, hoursPerManDay, offset, projectIDList, uclassIDList, joinPoint);
    }
}
