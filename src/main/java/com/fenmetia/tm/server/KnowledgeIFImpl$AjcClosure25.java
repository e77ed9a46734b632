/*
 * Lets an AspectJ around advice resume a deferred updateReqForViewing_aroundBody24 call that holds
 * a company, two ints and two CtuDate values in its state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KnowledgeIFImpl$AjcClosure25 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is read from run's args[0] and the rest from state, and null is returned
        // because the body returns nothing.
        KnowledgeIFImpl.updateReqForViewing_aroundBody24((KnowledgeIFImpl) args[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (CtuDate) state[4], (CtuDate) state[5], (JoinPoint) state[6]);
        return null;
    }
}
