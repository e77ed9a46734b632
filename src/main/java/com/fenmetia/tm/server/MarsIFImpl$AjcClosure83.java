/*
 * Runs a genMarsKey body for an intercepted call using two MarsIFImpl values and the join point
 * from state, and returns the int result boxed by Conversions.intObject.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure83 extends AroundClosure {

	public MarsIFImpl$AjcClosure83(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody82(
				(MarsIFImpl) state[0], (MarsIFImpl) state[1],
				(JoinPoint) state[2]));
	}

}
