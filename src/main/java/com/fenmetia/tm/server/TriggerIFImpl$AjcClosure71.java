/*
 * Closure that resumes a cloneParameters body with the receiver in state slot 0, three unboxed
 * ints and the join point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure71 extends AroundClosure {

	public TriggerIFImpl$AjcClosure71(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TriggerIFImpl.cloneParameters_aroundBody70((TriggerIFImpl) state[0],
				Conversions.intValue(state[1]), Conversions
						.intValue(state[2]), Conversions
						.intValue(state[3]), (JoinPoint) state[4]);
		// Run returns null after the call, giving its caller no value.
		return null;
	}
}
