/*
 * AspectJ around-closure that proceeds into saveIssueTypeAttribute_aroundBody860, a void body, so
 * run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure861 extends AroundClosure {

    public MarsIFImpl$AjcClosure861(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is read from run's argument array; state slots 1 to 5 are strings and slot
        // 6 is a boxed int unboxed before the call.
        MarsIFImpl.saveIssueTypeAttribute_aroundBody860((MarsIFImpl) args[0], (String) state[1], (String) state[2], (String) state[3], (String) state[4], (String) state[5], Conversions.intValue(state[6]), (JoinPoint) state[7]);
        return null;
    }
}
