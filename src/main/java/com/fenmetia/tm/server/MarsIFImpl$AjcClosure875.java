/*
 * AspectJ around-closure that proceeds into updateIssueUdaSign_aroundBody874; the body is void, so
 * run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure875 extends AroundClosure {

    public MarsIFImpl$AjcClosure875(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is read from run's argument array; state slots 1 to 3 are boxed ints
        // unboxed in order, slots 4 to 7 strings, and slot 8 the join point.
        MarsIFImpl.updateIssueUdaSign_aroundBody874((MarsIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (String) state[5], (String) state[6], (String) state[7], (JoinPoint) state[8]);
        return null;
    }
}
