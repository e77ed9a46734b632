/*
 * Holds the arguments of an updateIssuePriority call, so around advice can proceed into
 * updateIssuePriority_aroundBody106.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure107 extends AroundClosure {
	public MarsIFImpl$AjcClosure107(Object[] args) {
		super(args);
	}

	/**
	 * The MarsIFImpl comes from the args given to run, and the int, both strings and the JoinPoint
	 * from state slots 1 to 4; returns null.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		MarsIFImpl.updateIssuePriority_aroundBody106((MarsIFImpl) args[0],
				Conversions.intValue(state[1]), (String) state[2],
				(String) state[3], (JoinPoint) state[4]);
		return null;
	}
}
