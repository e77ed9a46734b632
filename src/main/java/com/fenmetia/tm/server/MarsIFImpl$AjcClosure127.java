/*
 * Lets around advice proceed into genMarsLog_aroundBody126, which takes no arguments beyond its
 * target.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure127 extends AroundClosure {
	public MarsIFImpl$AjcClosure127(Object[] args) {
		super(args);
	}

	/**
	 * The MarsIFImpl comes from args[0] and the JoinPoint from state[1]; the int result is boxed
	 * because run returns Object.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		return Conversions.intObject(MarsIFImpl.genMarsLog_aroundBody126(
				(MarsIFImpl) args[0], (JoinPoint) state[1]));
	}
}
