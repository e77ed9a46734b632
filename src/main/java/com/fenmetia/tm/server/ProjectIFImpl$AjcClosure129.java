/*
 * Resumes createProjFilter_aroundBody128 from the captured ten-slot state, without reading run's
 * arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure129 extends AroundClosure {
	public ProjectIFImpl$AjcClosure129(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions unboxes the four ints in slots 2 to 5, the three strings in slots 6 to 8
		// pass through as they are, and run then returns null.
		ProjectIFImpl.createProjFilter_aroundBody128((ProjectIFImpl) state[0], (ProjectIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), (String) state[6], (String) state[7], (String) state[8],
				(JoinPoint) state[9]);
		return null;
	}
}
