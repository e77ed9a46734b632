/*
 * Closure that resumes a cloneTriggerMail body using the receiver from run's args and five ints
 * plus the join point from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure77 extends AroundClosure {

	public TriggerIFImpl$AjcClosure77(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slots 1 to 5 are unboxed with Conversions.intValue; slot 0 of state is not read.
		TriggerIFImpl.cloneTriggerMail_aroundBody76(
				(TriggerIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions
						.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), (JoinPoint) state[6]);
		return null;
	}
}
