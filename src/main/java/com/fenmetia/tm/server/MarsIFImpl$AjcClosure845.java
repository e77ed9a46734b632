/*
 * AspectJ around-closure that proceeds into deleteActionStateDef_aroundBody844 using only its
 * captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure845 extends AroundClosure {

    public MarsIFImpl$AjcClosure845(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot order must match the body's parameters: receiver, boxed int unboxed by
        // Conversions.intValue, then the join point.
        MarsIFImpl.deleteActionStateDef_aroundBody844((MarsIFImpl) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
