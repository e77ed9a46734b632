/*
 * AspectJ around-closure that lets advice proceed into resetDefaultActionProcesses_aroundBody838
 * using the arguments captured in its state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure839 extends AroundClosure {

    public MarsIFImpl$AjcClosure839(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 1 holds a boxed int that Conversions.intValue unboxes; the body returns nothing, so
        // run yields null.
        MarsIFImpl.resetDefaultActionProcesses_aroundBody838((MarsIFImpl) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
