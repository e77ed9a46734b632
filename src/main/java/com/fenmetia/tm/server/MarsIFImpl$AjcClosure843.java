/*
 * AspectJ around-closure that proceeds into deleteActionStateDef_aroundBody842 and returns null
 * because that body is void.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure843 extends AroundClosure {

    public MarsIFImpl$AjcClosure843(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is taken from the array handed to run, while the int and the join point
        // come from the captured state.
        MarsIFImpl.deleteActionStateDef_aroundBody842((MarsIFImpl) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
