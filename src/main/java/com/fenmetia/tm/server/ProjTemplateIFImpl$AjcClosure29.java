/*
 * AroundClosure letting around advice on clonePublicReportsToProject proceed into
 * clonePublicReportsToProject_aroundBody28.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure29 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure29(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[0] and state[1] are both cast to ProjTemplateIFImpl, slots 2 to 5 are Integer
		// values unboxed to int, slot 6 is the JoinPoint; args is unused and null is returned.
		ProjTemplateIFImpl.clonePublicReportsToProject_aroundBody28((ProjTemplateIFImpl)state[0], (ProjTemplateIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint)state[6]);
		return null;
	}
}
