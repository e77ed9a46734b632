/*
 * Holds the arguments of an updateMeetingRoom call, so around advice can proceed into
 * updateMeetingRoom_aroundBody12.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure13 extends AroundClosure {
	public MarsIFImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	/**
	 * Every value comes from state: the MarsIFImpl in slot 0, the int, three strings, then the
	 * JoinPoint in slot 5; returns null.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		MarsIFImpl.updateMeetingRoom_aroundBody12((MarsIFImpl) state[0],
				Conversions.intValue(state[1]), (String) state[2],
				(String) state[3], (String) state[4],
				(JoinPoint) state[5]);
		return null;
	}
}
