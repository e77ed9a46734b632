/*
 * Closure that resumes a cloneConditions body with eight captured arguments and returns its int
 * result boxed as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure51 extends AroundClosure {

	public TriggerIFImpl$AjcClosure51(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slots 2 to 5 are unboxed to ints and slot 6 is passed as a raw List.
		return Conversions.intObject(TriggerIFImpl.cloneConditions_aroundBody50(
				(TriggerIFImpl) state[0], (TriggerIFImpl) state[1], Conversions
						.intValue(state[2]), Conversions.intValue(state[3]),
				Conversions.intValue(state[4]), Conversions
						.intValue(state[5]), (java.util.List) state[6],
				(JoinPoint) state[7]));
	}
}
