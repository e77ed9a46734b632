/*
 * Closure that resumes a cloneTriggerMail body, passing two TriggerIFImpl references, five ints
 * and the join point taken from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure59 extends AroundClosure {

	public TriggerIFImpl$AjcClosure59(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slots 2 to 6 are unboxed with Conversions.intValue; run returns null afterwards.
		TriggerIFImpl.cloneTriggerMail_aroundBody58((TriggerIFImpl) state[0],
				(TriggerIFImpl) state[1], Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), Conversions
						.intValue(state[4]), Conversions
						.intValue(state[5]), Conversions.intValue(state[6]),
				(JoinPoint) state[7]);
		return null;
	}
}
