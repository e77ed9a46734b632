/*
 * Closure that resumes another cloneConditions body variant, boxing its int result so run can
 * return it as an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure55 extends AroundClosure {

	public TriggerIFImpl$AjcClosure55(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slots 0 and 1 are both TriggerIFImpl, 2 to 5 ints, 6 a List and 7 the join point.
		return Conversions.intObject(TriggerIFImpl.cloneConditions_aroundBody54(
				(TriggerIFImpl) state[0], (TriggerIFImpl) state[1], Conversions
						.intValue(state[2]), Conversions.intValue(state[3]),
				Conversions.intValue(state[4]), Conversions
						.intValue(state[5]), (java.util.List) state[6],
				(JoinPoint) state[7]));
	}
}
