/*
 * AspectJ around-closure that proceeds into saveIssueTypeAttribute_aroundBody862 using only its
 * captured state, returning null because the body is void.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure863 extends AroundClosure {

    public MarsIFImpl$AjcClosure863(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Five strings sit at slots 1 to 5, and the int at slot 6 is unboxed by
        // Conversions.intValue.
        MarsIFImpl.saveIssueTypeAttribute_aroundBody862((MarsIFImpl) state[0], (String) state[1], (String) state[2], (String) state[3], (String) state[4], (String) state[5], Conversions.intValue(state[6]), (JoinPoint) state[7]);
        return null;
    }
}
