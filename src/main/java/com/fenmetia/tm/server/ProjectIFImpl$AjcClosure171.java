/*
 * Runs createProjMemberModLog_aroundBody170 on proceed from a seven-slot state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure171 extends AroundClosure {

	public ProjectIFImpl$AjcClosure171(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slots 0 and 1 are both ProjectIFImpl. Slot 2 is the Company, slots 3 and 4 are unboxed
		// ints, slot 5 is the StringBuilder and slot 6 is the JoinPoint.
		ProjectIFImpl.createProjMemberModLog_aroundBody170(
				(ProjectIFImpl) state[0], (ProjectIFImpl) state[1],
				(Company) state[2], Conversions.intValue(state[3]),
				Conversions.intValue(state[4]),
				(java.lang.StringBuilder) state[5],
				(org.aspectj.lang.JoinPoint) state[6]);
		return null;
	}
}
