/*
 * Runs activeCostManagementEnableFlag_aroundBody164 on proceed, using a four-slot state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure165 extends AroundClosure {

	public ProjectIFImpl$AjcClosure165(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slots 0 and 1 are both cast to ProjectIFImpl and passed as separate arguments. Slot 2 is
		// unboxed to int and slot 3 is the JoinPoint.
		ProjectIFImpl.activeCostManagementEnableFlag_aroundBody164(
				(ProjectIFImpl) state[0], (ProjectIFImpl) state[1],
				Conversions.intValue(state[2]),
				(org.aspectj.lang.JoinPoint) state[3]);
		return null;
	}
}
