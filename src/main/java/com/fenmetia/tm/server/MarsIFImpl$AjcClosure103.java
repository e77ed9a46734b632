/*
 * Holds the arguments of an enableProjQualityIssue call, so around advice can proceed into
 * enableProjQualityIssue_aroundBody102.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure103 extends AroundClosure {
	public MarsIFImpl$AjcClosure103(Object[] args) {
		super(args);
	}

	/**
	 * Every value comes from state: the MarsIFImpl, two ints unboxed by Conversions.intValue, then
	 * the JoinPoint; null stands for the void result.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		MarsIFImpl.enableProjQualityIssue_aroundBody102((MarsIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
		return null;
	}
}
