/*
 * Lets an AspectJ around advice resume a deferred resequenceKnowledges_aroundBody14 call, built
 * from the values given to the constructor.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KnowledgeIFImpl$AjcClosure15 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Two KnowledgeIFImpl values are passed from state[0] and state[1], followed by the int
        // from state[2], and run's args are not read.
        KnowledgeIFImpl.resequenceKnowledges_aroundBody14((KnowledgeIFImpl) state[0], (KnowledgeIFImpl) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
