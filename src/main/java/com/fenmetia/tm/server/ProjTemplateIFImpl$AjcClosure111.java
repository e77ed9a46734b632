/*
 * AroundClosure that lets around advice on deleteTriggers proceed into
 * deleteTriggers_aroundBody110, reading every argument from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure111 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure111(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The args array passed to run is ignored; Conversions.intValue unboxes the two Integer
		// slots, and null is returned.
		ProjTemplateIFImpl.deleteTriggers_aroundBody110((ProjTemplateIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
		return null;
	}
}
