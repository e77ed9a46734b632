/*
 * AspectJ around-closure that proceeds into createMarsModLogs_aroundBody852 and returns that
 * body's int result boxed as an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure853 extends AroundClosure {

    public MarsIFImpl$AjcClosure853(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The state must hold two MarsIFImpl values, three boxed ints, a CharSequence and the join
        // point in exactly this order; the int result is boxed by Conversions.intObject.
        return Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody852((MarsIFImpl) state[0], (MarsIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (CharSequence) state[5], (JoinPoint) state[6]));
    }
}
