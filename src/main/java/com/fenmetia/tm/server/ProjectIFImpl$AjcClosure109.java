/*
 * Resumes enableDocSecurity_aroundBody108 using only the captured state, and returns null
 * afterwards.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure109 extends AroundClosure {
	public ProjectIFImpl$AjcClosure109(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The slot order is instance, two ints, a boolean, then the join point, and the state
		// array must keep that layout.
		ProjectIFImpl.enableDocSecurity_aroundBody108((ProjectIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
