/*
 * Runs updateToNeedScheduled_aroundBody178 on proceed, reading everything from stored state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure179 extends AroundClosure {

	public ProjectIFImpl$AjcClosure179(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slot 0 is the target, slot 1 is a boxed int unboxed with Conversions.intValue, and slot
		// 2 is the JoinPoint.
		ProjectIFImpl.updateToNeedScheduled_aroundBody178(
				(ProjectIFImpl) state[0], Conversions.intValue(state[1]),
				(org.aspectj.lang.JoinPoint) state[2]);
		return null;
	}
}
