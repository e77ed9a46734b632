/*
 * Invokes createProjFilter_aroundBody134 from the stored ten-slot state and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure135 extends AroundClosure {
	public ProjectIFImpl$AjcClosure135(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 are cast to ProjectIFImpl, slots 2 to 5 are unboxed to int, slots 6 to 8
		// are cast to String, and slot 9 is cast to JoinPoint.
		ProjectIFImpl.createProjFilter_aroundBody134((ProjectIFImpl) state[0], (ProjectIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), (String) state[6], (String) state[7], (String) state[8],
				(JoinPoint) state[9]);
		return null;
	}
}
