/*
 * Runs deleteProjMember_aroundBody28 on proceed, using a six-slot state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure29 extends AroundClosure {

	public ProjectIFImpl$AjcClosure29(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slots 0 and 1 are both ProjectIFImpl. Slots 2 and 3 are unboxed ints, slot 4 is a String
		// and slot 5 is the JoinPoint.
		ProjectIFImpl.deleteProjMember_aroundBody28((ProjectIFImpl) state[0],
                (ProjectIFImpl) state[1], Conversions.intValue(state[2]),
                Conversions.intValue(state[3]), (String) state[4],
                (org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
