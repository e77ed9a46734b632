/*
 * AroundClosure letting around advice on clonePublicReportsToProject proceed into
 * clonePublicReportsToProject_aroundBody124.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure125 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure125(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The instance comes from args[0] of run and state[0] is skipped; state slots 1 to 4 are
		// unboxed with Conversions.intValue, slot 5 is the JoinPoint, and null is returned.
		ProjTemplateIFImpl.clonePublicReportsToProject_aroundBody124((ProjTemplateIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
