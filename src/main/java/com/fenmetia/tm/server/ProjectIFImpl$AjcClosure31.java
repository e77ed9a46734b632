/*
 * Runs deleteProjMember_aroundBody30 on proceed from stored state, with the same slot layout as
 * the closure for body 28.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure31 extends AroundClosure {

	public ProjectIFImpl$AjcClosure31(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Two ProjectIFImpl values come from slots 0 and 1, and two ints are unboxed from slots 2
		// and 3. They are followed by the String and the JoinPoint.
		ProjectIFImpl.deleteProjMember_aroundBody30((ProjectIFImpl) state[0],
                (ProjectIFImpl) state[1], Conversions.intValue(state[2]),
                Conversions.intValue(state[3]), (String) state[4],
                (org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
