/*
 * Lets an around advice proceed into ProjTemplateIFImpl.createSubTeam_aroundBody94 and returns the
 * body's result unchanged, with no boxing step.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure95 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure95(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[2] and state[3] are unboxed into the two int arguments, and run's args are
        // ignored.
        return ProjTemplateIFImpl.createSubTeam_aroundBody94((ProjTemplateIFImpl) state[0], (ProjTemplateIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (List) state[4], (List) state[5], (JoinPoint) state[6]);
    }
}
