/*
 * Resumes createProjFilter_aroundBody142 with values unpacked from the ten-slot state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure143 extends AroundClosure {
	public ProjectIFImpl$AjcClosure143(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// A non-String object in slots 6 to 8, or a non-ProjectIFImpl in slot 0 or 1, throws
		// ClassCastException; run's args are unused, and null is returned.
		ProjectIFImpl.createProjFilter_aroundBody142((ProjectIFImpl) state[0], (ProjectIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), (String) state[6], (String) state[7], (String) state[8],
				(JoinPoint) state[9]);
		return null;
	}
}
