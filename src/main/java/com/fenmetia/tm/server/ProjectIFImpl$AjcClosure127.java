/*
 * Invokes createProjFilter_aroundBody126 using only the state array stored at construction, then
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure127 extends AroundClosure {
	public ProjectIFImpl$AjcClosure127(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Both state[0] and state[1] must hold ProjectIFImpl objects; slots 2 to 5 are unboxed
		// ints, slots 6 to 8 are strings, and slot 9 is the join point.
		ProjectIFImpl.createProjFilter_aroundBody126((ProjectIFImpl) state[0], (ProjectIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), (String) state[6], (String) state[7], (String) state[8],
				(JoinPoint) state[9]);
		return null;
	}
}
