/*
 * Closure that resumes a cloneConditions body with the receiver from run's args and four ints, a
 * List and the join point from state, boxing the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure65 extends AroundClosure {

	public TriggerIFImpl$AjcClosure65(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Conversions.intObject wraps the int so run can return it as an Object.
		return Conversions.intObject(TriggerIFImpl.cloneConditions_aroundBody64(
				(TriggerIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions
						.intValue(state[3]), Conversions.intValue(state[4]),
				(java.util.List) state[5], (JoinPoint) state[6]));
	}
}
