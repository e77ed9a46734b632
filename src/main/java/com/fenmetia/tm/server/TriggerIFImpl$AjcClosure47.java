/*
 * Closure that resumes the removeTriggersByXXdaDef body, with the receiver from run's args and
 * eight further arguments from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure47 extends AroundClosure {

	public TriggerIFImpl$AjcClosure47(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slots 1 and 2 are unboxed to int and slots 5 to 7 to boolean through Conversions; the
		// plain casts throw ClassCastException if a slot holds another type.
		TriggerIFImpl.removeTriggersByXXdaDef_aroundBody46(
				(com.fenmetia.tm.server.TriggerIFImpl) args[0], Conversions
						.intValue(state[1]), Conversions.intValue(state[2]),
				(com.fenmetia.tm.data.Project) state[3],
				(com.fenmetia.tm.data.Company) state[4], Conversions
						.booleanValue(state[5]), Conversions
						.booleanValue(state[6]), Conversions
						.booleanValue(state[7]), (JoinPoint) state[8]);
		return null;
	}
}
