/*
 * Closure that resumes a cloneTriggers body and returns its result, with the receiver taken from
 * run's args.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure61 extends AroundClosure {

	public TriggerIFImpl$AjcClosure61(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The result goes back without Conversions boxing; slots 1 to 3 are unboxed to ints and
		// slot 0 of state is not read.
		return TriggerIFImpl.cloneTriggers_aroundBody60((TriggerIFImpl) args[0],
				Conversions.intValue(state[1]), Conversions
						.intValue(state[2]), Conversions
						.intValue(state[3]), (JoinPoint) state[4]);
	}
}
