/*
 * AspectJ around-closure that proceeds into createMarsDefaultIssuePriority_aroundBody88; that body
 * is void, so run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure89 extends AroundClosure {

    public MarsIFImpl$AjcClosure89(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's argument array; state slot 1 is a boxed int unboxed by
        // Conversions.intValue, and slot 2 a CtuResourceBundle.
        MarsIFImpl.createMarsDefaultIssuePriority_aroundBody88((MarsIFImpl) args[0], Conversions.intValue(state[1]), (CtuResourceBundle) state[2], (JoinPoint) state[3]);
        return null;
    }
}
