/*
 * Runs createProjFilter_aroundBody140 from the captured state and then returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure141 extends AroundClosure {
	public ProjectIFImpl$AjcClosure141(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Only the state is read: two ProjectIFImpl values, four ints unboxed by Conversions,
		// three strings, and the join point last.
		ProjectIFImpl.createProjFilter_aroundBody140((ProjectIFImpl) state[0], (ProjectIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), (String) state[6], (String) state[7], (String) state[8],
				(JoinPoint) state[9]);
		return null;
	}
}
