/*
 * AroundClosure letting around advice on clonePublicReportsToProject proceed into
 * clonePublicReportsToProject_aroundBody126, reading all arguments from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure127 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure127(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// args is ignored; state[0] is the instance, slots 1 to 4 are Integer values unboxed to
		// int, slot 5 is the JoinPoint, and null is returned.
		ProjTemplateIFImpl.clonePublicReportsToProject_aroundBody126((ProjTemplateIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
