/*
 * Holds the arguments of a setAssignedOwnerSendMail call with an int, so around advice can proceed
 * into setAssignedOwnerSendMail_aroundBody114.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure115 extends AroundClosure {
	public MarsIFImpl$AjcClosure115(Object[] args) {
		super(args);
	}

	/**
	 * Every value comes from state: the MarsIFImpl, Company, two booleans unboxed by
	 * Conversions.booleanValue, the int, then the JoinPoint; returns null.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		MarsIFImpl.setAssignedOwnerSendMail_aroundBody114(
				(MarsIFImpl) state[0], (Company) state[1],
				Conversions.booleanValue(state[2]),
				Conversions.booleanValue(state[3]),
				Conversions.intValue(state[4]),
				(JoinPoint) state[5]);
		return null;
	}
}
