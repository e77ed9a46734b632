/*
 * Invokes enableDocSecurity_aroundBody106 on an instance supplied to run, with two ints and a
 * boolean from the stored state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure107 extends AroundClosure {
	public ProjectIFImpl$AjcClosure107(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions.intValue and booleanValue turn the boxed values in slots 1 to 3 back into
		// primitives before the call.
		ProjectIFImpl.enableDocSecurity_aroundBody106((ProjectIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
