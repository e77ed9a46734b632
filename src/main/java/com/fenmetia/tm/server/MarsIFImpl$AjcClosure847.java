/*
 * AspectJ around-closure that proceeds into cloneIssueProcessesByProj_aroundBody846, a void body,
 * so run always returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure847 extends AroundClosure {

    public MarsIFImpl$AjcClosure847(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's own argument array; the two ints at state slots 1 and 2
        // are unboxed and passed in that order.
        MarsIFImpl.cloneIssueProcessesByProj_aroundBody846((MarsIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
