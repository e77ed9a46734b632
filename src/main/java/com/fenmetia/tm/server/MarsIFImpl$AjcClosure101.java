/*
 * Holds the arguments of an enableProjQualityIssue call, so around advice can proceed into
 * enableProjQualityIssue_aroundBody100.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure101 extends AroundClosure {
	public MarsIFImpl$AjcClosure101(Object[] args) {
		super(args);
	}

	/**
	 * The MarsIFImpl comes from the args given to run, while the two ints and the JoinPoint come
	 * from captured state; null stands for the void result.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		MarsIFImpl.enableProjQualityIssue_aroundBody100((MarsIFImpl) args[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
		return null;
	}
}
