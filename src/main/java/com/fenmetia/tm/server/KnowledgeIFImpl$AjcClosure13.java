/*
 * Lets an AspectJ around advice resume a deferred resequenceKnowledges_aroundBody12 call with the
 * int it keeps in state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KnowledgeIFImpl$AjcClosure13 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value, the receiver included, is read from stored state, so run's args are
        // ignored, and null is returned because the body returns nothing.
        KnowledgeIFImpl.resequenceKnowledges_aroundBody12((KnowledgeIFImpl) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
