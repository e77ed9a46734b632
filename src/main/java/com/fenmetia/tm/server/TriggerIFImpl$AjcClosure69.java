/*
 * Closure that resumes a cloneParameters body, reading its receiver from run's args and three ints
 * plus the join point from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure69 extends AroundClosure {

	public TriggerIFImpl$AjcClosure69(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TriggerIFImpl.cloneParameters_aroundBody68((TriggerIFImpl) args[0],
				Conversions.intValue(state[1]), Conversions
						.intValue(state[2]), Conversions
						.intValue(state[3]), (JoinPoint) state[4]);
		// Run returns null once the body call completes.
		return null;
	}
}
