/*
 * Lets an AspectJ around advice resume a deferred updateReqForViewing_aroundBody34 call, whose
 * state holds two KnowledgeIFImpl values, a company, two ints and two CtuDate values.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KnowledgeIFImpl$AjcClosure35 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All values come from state, starting with the two KnowledgeIFImpl values at indexes 0
        // and 1, while run's args are ignored and null is returned.
        KnowledgeIFImpl.updateReqForViewing_aroundBody34((KnowledgeIFImpl) state[0], (KnowledgeIFImpl) state[1], (Company) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (CtuDate) state[5], (CtuDate) state[6], (JoinPoint) state[7]);
        return null;
    }
}
