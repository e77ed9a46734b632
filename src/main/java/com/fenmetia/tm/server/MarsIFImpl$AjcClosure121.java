/*
 * Holds the arguments of a setAssignedOwnerSendMail call without an int, so around advice can
 * proceed into setAssignedOwnerSendMail_aroundBody120.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure121 extends AroundClosure {
	public MarsIFImpl$AjcClosure121(Object[] args) {
		super(args);
	}

	/**
	 * Every value comes from state: the MarsIFImpl, the Company, two booleans unboxed by
	 * Conversions.booleanValue, then the JoinPoint; returns null.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		MarsIFImpl.setAssignedOwnerSendMail_aroundBody120(
				(MarsIFImpl) state[0], (Company) state[1],
				Conversions.booleanValue(state[2]),
				Conversions.booleanValue(state[3]),
				(JoinPoint) state[4]);
		return null;
	}
}
