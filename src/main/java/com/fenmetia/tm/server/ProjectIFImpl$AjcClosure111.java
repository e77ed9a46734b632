/*
 * Calls updateProjBIAInvisibility_aroundBody110 with two ints and a string from the stored state,
 * taking the instance from run's args.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure111 extends AroundClosure {
	public ProjectIFImpl$AjcClosure111(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Only args[0] is read from run's arguments; state slots 1 to 4 give the ints, the string
		// and the join point.
		ProjectIFImpl.updateProjBIAInvisibility_aroundBody110((ProjectIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
		return null;
	}
}
