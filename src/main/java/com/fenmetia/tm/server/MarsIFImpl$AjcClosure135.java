/*
 * Holds the arguments of a setAssignedManagerSendMail call with an int, so around advice can
 * proceed into setAssignedManagerSendMail_aroundBody134.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure135 extends AroundClosure {
	public MarsIFImpl$AjcClosure135(Object[] args) {
		super(args);
	}

	/**
	 * Every value comes from state: the MarsIFImpl, Company, two booleans unboxed by
	 * Conversions.booleanValue, the int, then the JoinPoint; returns null.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		MarsIFImpl.setAssignedManagerSendMail_aroundBody134(
				(MarsIFImpl) state[0], (Company) state[1],
				Conversions.booleanValue(state[2]),
				Conversions.booleanValue(state[3]),
				Conversions.intValue(state[4]),
				(JoinPoint) state[5]);
		return null;
	}
}
