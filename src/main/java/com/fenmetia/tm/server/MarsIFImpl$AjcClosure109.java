/*
 * Holds the arguments of an updateIssuePriority call, so around advice can proceed into
 * updateIssuePriority_aroundBody108.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure109 extends AroundClosure {
	public MarsIFImpl$AjcClosure109(Object[] args) {
		super(args);
	}

	/**
	 * Every value comes from state: the MarsIFImpl in slot 0, the int, two strings, then the
	 * JoinPoint in slot 4; returns null.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		MarsIFImpl.updateIssuePriority_aroundBody108((MarsIFImpl) state[0],
				Conversions.intValue(state[1]), (String) state[2],
				(String) state[3], (JoinPoint) state[4]);
		return null;
	}
}
