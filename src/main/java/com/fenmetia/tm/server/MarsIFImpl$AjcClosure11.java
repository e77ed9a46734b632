/*
 * Holds the arguments of an updateMeetingRoom call, so around advice can proceed into
 * updateMeetingRoom_aroundBody10.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure11 extends AroundClosure {
	public MarsIFImpl$AjcClosure11(Object[] args) {
		super(args);
	}

	/**
	 * The MarsIFImpl comes from the args given to run, and the int, three strings and the
	 * JoinPoint from state slots 1 to 5; returns null.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		MarsIFImpl.updateMeetingRoom_aroundBody10((MarsIFImpl) args[0],
				Conversions.intValue(state[1]), (String) state[2],
				(String) state[3], (String) state[4],
				(JoinPoint) state[5]);
		return null;
	}
}
