/*
 * Runs updateProjOwner_aroundBody18 on proceed and hands its int result back as an object.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure19 extends AroundClosure {

	public ProjectIFImpl$AjcClosure19(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Conversions.intObject boxes the int result so run can return it as Object. Slots 0 and 1
		// are ProjectIFImpl, and slots 2 to 5 are four unboxed ints.
		return Conversions.intObject(ProjectIFImpl.updateProjOwner_aroundBody18(
				(ProjectIFImpl) state[0], (ProjectIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				Conversions.intValue(state[4]), Conversions.intValue(state[5]),
				(org.aspectj.lang.JoinPoint) state[6]));
	}
}
