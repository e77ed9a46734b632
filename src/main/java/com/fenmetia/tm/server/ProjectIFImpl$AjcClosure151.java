/*
 * Runs createProjMemberModLog_aroundBody150 for an AspectJ around advice, taking every argument
 * from the state array captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure151 extends AroundClosure {

	public ProjectIFImpl$AjcClosure151(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slot 0 is the target, slots 2 and 3 are unboxed to int with Conversions.intValue, and
		// slots 4 and 5 are the StringBuilder and JoinPoint.
		ProjectIFImpl.createProjMemberModLog_aroundBody150(
				(ProjectIFImpl) state[0], (Company) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				(java.lang.StringBuilder) state[4],
				(org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
