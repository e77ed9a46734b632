/*
 * Calls updateDocDelivery_aroundBody102 with two ints and a boolean unpacked from the captured
 * state when run is invoked.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure103 extends AroundClosure {
	public ProjectIFImpl$AjcClosure103(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions unboxes the wrapped int and boolean slots, and the instance comes from
		// args[0] of run rather than from state[0].
		ProjectIFImpl.updateDocDelivery_aroundBody102((ProjectIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
