/*
 * Replays a setFreqForUser call for around advice from its stored argument array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure21 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure21(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Both state[0] and state[1] are cast to ResourceReportIFImpl and passed on. They are
		// followed by three unboxed ints, an unboxed boolean and the join point, and run's own
		// args are unused.
		ResourceReportIFImpl.setFreqForUser_aroundBody20((ResourceReportIFImpl) state[0],
				(ResourceReportIFImpl) state[1], Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.booleanValue(state[5]), (JoinPoint) state[6]);
		return null;
	}
}
