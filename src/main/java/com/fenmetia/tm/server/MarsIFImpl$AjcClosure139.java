/*
 * Holds the arguments of a setAssignedManagerSendMail call without an int, so around advice can
 * proceed into setAssignedManagerSendMail_aroundBody138.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure139 extends AroundClosure {
	public MarsIFImpl$AjcClosure139(Object[] args) {
		super(args);
	}

	/**
	 * The MarsIFImpl comes from the args given to run, and the Company, two booleans and the
	 * JoinPoint from state slots 1 to 4; returns null.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		MarsIFImpl.setAssignedManagerSendMail_aroundBody138((MarsIFImpl) args[0],
				(Company) state[1], Conversions.booleanValue(state[2]),
				Conversions.booleanValue(state[3]),
				(JoinPoint) state[4]);
		return null;
	}
}
