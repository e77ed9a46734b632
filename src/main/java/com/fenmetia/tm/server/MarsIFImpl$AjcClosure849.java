/*
 * AspectJ around-closure that proceeds into cloneIssueProcessesByProj_aroundBody848 with the
 * receiver, two ints and the join point held in its state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure849 extends AroundClosure {

    public MarsIFImpl$AjcClosure849(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 1 and 2 are both boxed ints, so swapping them in the captured array would swap the
        // arguments without any cast error.
        MarsIFImpl.cloneIssueProcessesByProj_aroundBody848((MarsIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
