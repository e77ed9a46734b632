/*
 * Runs the genMarsKey body for an intercepted call, passing two MarsIFImpl values and the join
 * point from state, and boxes the int result as an Integer for the advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure79 extends AroundClosure {

	public MarsIFImpl$AjcClosure79(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody78(
				(MarsIFImpl) state[0], (MarsIFImpl) state[1],
				(JoinPoint) state[2]));
	}

}
