/*
 * Holds the arguments of a getMarsModule call, so around advice can proceed into
 * getMarsModule_aroundBody130 and receive its result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure131 extends AroundClosure {
	public MarsIFImpl$AjcClosure131(Object[] args) {
		super(args);
	}

	/**
	 * State holds two MarsIFImpl values, the Company and the JoinPoint, in that order.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		return MarsIFImpl.getMarsModule_aroundBody130((MarsIFImpl) state[0],
				(MarsIFImpl) state[1], (Company) state[2],
				(JoinPoint) state[3]);
	}
}
