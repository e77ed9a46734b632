/*
 * Lets an AspectJ around advice resume a deferred updateKnowledge_aroundBody42 call, whose four
 * ints, two strings, a boolean and a further int are kept in the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KnowledgeIFImpl$AjcClosure43 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure43(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is read from state[0] rather than run's args, state[7] is unboxed as a
        // boolean and the other primitives as ints, and null is returned.
        KnowledgeIFImpl.updateKnowledge_aroundBody42((KnowledgeIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String) state[5], (String) state[6], Conversions.booleanValue(state[7]), Conversions.intValue(state[8]), (JoinPoint) state[9]);
        return null;
    }
}
