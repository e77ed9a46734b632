/*
 * AspectJ around-closure that proceeds into updateActionStateDef_aroundBody840 with the nine
 * values captured when it was built.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure841 extends AroundClosure {

    public MarsIFImpl$AjcClosure841(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The first two slots are both cast to MarsIFImpl and passed in that order, followed by
        // one unboxed int, five strings and the join point.
        MarsIFImpl.updateActionStateDef_aroundBody840((MarsIFImpl) state[0], (MarsIFImpl) state[1], Conversions.intValue(state[2]), (String) state[3], (String) state[4], (String) state[5], (String) state[6], (String) state[7], (JoinPoint) state[8]);
        return null;
    }
}
