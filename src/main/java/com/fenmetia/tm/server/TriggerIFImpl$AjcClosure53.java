/*
 * Closure that resumes a cloneParameters body, rebuilding two TriggerIFImpl references, three ints
 * and the join point from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure53 extends AroundClosure {

	public TriggerIFImpl$AjcClosure53(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TriggerIFImpl.cloneParameters_aroundBody52((TriggerIFImpl) state[0],
				(TriggerIFImpl) state[1], Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), Conversions
						.intValue(state[4]), (JoinPoint) state[5]);
		// Run returns null after the call.
		return null;
	}
}
