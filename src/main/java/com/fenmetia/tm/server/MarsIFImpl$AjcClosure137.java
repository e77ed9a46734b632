/*
 * Holds the arguments of a setAssignedManagerSendMail call, so around advice can proceed into
 * setAssignedManagerSendMail_aroundBody136.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure137 extends AroundClosure {
	public MarsIFImpl$AjcClosure137(Object[] args) {
		super(args);
	}

	/**
	 * State has seven slots: two MarsIFImpl values, the Company, two booleans, an int, then the
	 * JoinPoint in slot 6; returns null for the void body.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		MarsIFImpl.setAssignedManagerSendMail_aroundBody136(
				(MarsIFImpl) state[0], (MarsIFImpl) state[1],
				(Company) state[2], Conversions.booleanValue(state[3]),
				Conversions.booleanValue(state[4]),
				Conversions.intValue(state[5]),
				(JoinPoint) state[6]);
		return null;
	}
}
