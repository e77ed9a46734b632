/*
 * AspectJ around-closure that proceeds into createMarsModLogs_aroundBody850 and hands back its int
 * result boxed, since run must return an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure851 extends AroundClosure {

    public MarsIFImpl$AjcClosure851(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Two MarsIFImpl slots come first, then three boxed ints unboxed in order, a CharSequence
        // and the join point; Conversions.intObject boxes the returned int.
        return Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody850((MarsIFImpl) state[0], (MarsIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (CharSequence) state[5], (JoinPoint) state[6]));
    }
}
