/*
 * AroundClosure letting around advice on deleteTriggers proceed into deleteTriggers_aroundBody14.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure15 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure15(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[0] and state[1] are both cast to ProjTemplateIFImpl, slots 2 and 3 unbox to int,
		// slot 4 is the JoinPoint; args is unused and null is returned.
		ProjTemplateIFImpl.deleteTriggers_aroundBody14((ProjTemplateIFImpl)state[0], (ProjTemplateIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
