/*
 * Runs updateProjOwner_aroundBody32 on proceed and returns its int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure33 extends AroundClosure {

	public ProjectIFImpl$AjcClosure33(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The target is args[0]. Slots 1 to 4 are unboxed to int in order, and intObject boxes the
		// result for run's Object return.
		return Conversions.intObject(ProjectIFImpl.updateProjOwner_aroundBody32((ProjectIFImpl) args[0],
			Conversions.intValue(state[1]), Conversions.intValue(state[2]),
			Conversions.intValue(state[3]), Conversions.intValue(state[4]),
			(org.aspectj.lang.JoinPoint) state[5]));
	}
}
