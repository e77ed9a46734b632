/*
 * Resumes updateDocDelivery_aroundBody104 with the values the constructor stored, then returns
 * null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure105 extends AroundClosure {
	public ProjectIFImpl$AjcClosure105(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Unlike the body102 closure, this one reads the instance from state[0], so the args
		// passed to run play no part.
		ProjectIFImpl.updateDocDelivery_aroundBody104((ProjectIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
