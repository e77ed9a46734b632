/*
 * Closure that resumes a cloneTriggerMail body with the receiver, five ints and the join point all
 * read from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure79 extends AroundClosure {

	public TriggerIFImpl$AjcClosure79(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TriggerIFImpl.cloneTriggerMail_aroundBody78((TriggerIFImpl) state[0],
				Conversions.intValue(state[1]), Conversions
						.intValue(state[2]), Conversions
						.intValue(state[3]), Conversions
						.intValue(state[4]), Conversions
						.intValue(state[5]), (JoinPoint) state[6]);
		// Run returns null after the body call.
		return null;
	}
}
