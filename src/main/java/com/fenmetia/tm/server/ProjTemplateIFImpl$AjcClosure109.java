/*
 * An AspectJ AroundClosure that lets around advice on deleteTriggers proceed into its body,
 * deleteTriggers_aroundBody108, using arguments captured at construction.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure109 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure109(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The instance comes from args[0] of this call, not from state[0], which is never read;
		// the two ints and the JoinPoint come from state, and null is returned.
		ProjTemplateIFImpl.deleteTriggers_aroundBody108((ProjTemplateIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
		return null;
	}
}
