/*
 * Closure that resumes a cloneTriggers body with receiver, three ints and the join point all read
 * from the captured state, returning the body's result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure63 extends AroundClosure {

	public TriggerIFImpl$AjcClosure63(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 0 is the receiver here, where the sibling closure reads args[0] instead.
		return TriggerIFImpl.cloneTriggers_aroundBody62((TriggerIFImpl) state[0],
				Conversions.intValue(state[1]), Conversions
						.intValue(state[2]), Conversions.intValue(state[3]),
				(JoinPoint) state[4]);
	}
}
