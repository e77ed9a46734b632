/*
 * AspectJ around-closure that proceeds into getSortFieldAndSortOrder_aroundBody864 and returns its
 * result as is.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure865 extends AroundClosure {

    public MarsIFImpl$AjcClosure865(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's argument array; the int at state slot 1 is unboxed by
        // Conversions.intValue.
        return MarsIFImpl.getSortFieldAndSortOrder_aroundBody864((MarsIFImpl) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    }
}
