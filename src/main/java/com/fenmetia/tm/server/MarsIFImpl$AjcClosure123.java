/*
 * Lets around advice proceed into genMarsKey_aroundBody122, which takes no arguments beyond its
 * target.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure123 extends AroundClosure {
	public MarsIFImpl$AjcClosure123(Object[] args) {
		super(args);
	}

	/**
	 * The MarsIFImpl comes from args[0] and the JoinPoint from state[1]; the int result is boxed
	 * because run returns Object.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody122(
				(MarsIFImpl) args[0], (JoinPoint) state[1]));
	}
}
