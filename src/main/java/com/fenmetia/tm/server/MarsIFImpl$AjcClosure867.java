/*
 * AspectJ around-closure that proceeds into getSortFieldAndSortOrder_aroundBody866 and returns
 * that body's result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure867 extends AroundClosure {

    public MarsIFImpl$AjcClosure867(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver, the boxed int and the join point are all read from captured state, in that
        // order.
        return MarsIFImpl.getSortFieldAndSortOrder_aroundBody866((MarsIFImpl) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    }
}
