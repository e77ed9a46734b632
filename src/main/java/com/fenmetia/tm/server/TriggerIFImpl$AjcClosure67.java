/*
 * Closure that resumes a cloneConditions body with all seven arguments, receiver in slot 0, taken
 * from the captured state, and returns the int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure67 extends AroundClosure {

	public TriggerIFImpl$AjcClosure67(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slots 1 to 4 are unboxed ints and slot 5 is passed as a raw List.
		return Conversions.intObject(TriggerIFImpl.cloneConditions_aroundBody66(
				(TriggerIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions
						.intValue(state[3]), Conversions.intValue(state[4]),
				(java.util.List) state[5], (JoinPoint) state[6]));
	}
}
