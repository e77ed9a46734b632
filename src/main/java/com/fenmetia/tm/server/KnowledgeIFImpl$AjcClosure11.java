/*
 * Lets an AspectJ around advice resume a deferred resequenceKnowledges_aroundBody10 call from the
 * values stored at construction.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KnowledgeIFImpl$AjcClosure11 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args[0], state[1] is unboxed to int, and null is returned
        // because the body returns nothing.
        KnowledgeIFImpl.resequenceKnowledges_aroundBody10((KnowledgeIFImpl) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
