/*
 * Runs updateProjOwner_aroundBody34 when an around advice proceeds, returning the body's int
 * result to the advice as an object.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure35 extends AroundClosure {

	public ProjectIFImpl$AjcClosure35(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The target is state[0] and slots 1 to 4 are four unboxed ints. Conversions.intObject
		// wraps the returned int, so the caller of proceed must unbox it to read the value.
		return Conversions.intObject(
                ProjectIFImpl.updateProjOwner_aroundBody34(
                        (ProjectIFImpl) state[0], Conversions.intValue(state[1]),
                        Conversions.intValue(state[2]),
                        Conversions.intValue(state[3]),
                        Conversions.intValue(state[4]),
                        (org.aspectj.lang.JoinPoint) state[5]));
	}
}
