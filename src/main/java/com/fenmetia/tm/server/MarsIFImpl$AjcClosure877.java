/*
 * AspectJ around-closure that proceeds into updateIssueUdaSign_aroundBody876 using only its
 * captured state, returning null for the void body.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure877 extends AroundClosure {

    public MarsIFImpl$AjcClosure877(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Three ints at slots 1 to 3 are unboxed in order, and four strings follow before the join
        // point at slot 8.
        MarsIFImpl.updateIssueUdaSign_aroundBody876((MarsIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (String) state[5], (String) state[6], (String) state[7], (JoinPoint) state[8]);
        return null;
    }
}
