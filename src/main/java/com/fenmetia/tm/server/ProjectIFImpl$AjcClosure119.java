/*
 * Runs createProjFilter_aroundBody118 from a ten-slot state array and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure119 extends AroundClosure {
	public ProjectIFImpl$AjcClosure119(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Two ProjectIFImpl values are read, from state[0] and state[1], followed by four unboxed
		// ints, three strings and the join point in slot 9; nothing comes from run's args.
		ProjectIFImpl.createProjFilter_aroundBody118((ProjectIFImpl) state[0], (ProjectIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), (String) state[6], (String) state[7], (String) state[8],
				(JoinPoint) state[9]);
		return null;
	}
}
