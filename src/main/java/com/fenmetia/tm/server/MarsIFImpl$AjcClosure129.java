/*
 * Lets around advice proceed into genMarsLog_aroundBody128, which takes no arguments beyond its
 * target.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure129 extends AroundClosure {
	public MarsIFImpl$AjcClosure129(Object[] args) {
		super(args);
	}

	/**
	 * Both the MarsIFImpl and the JoinPoint come from state; Conversions.intObject boxes the int
	 * result because run returns Object.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		return Conversions
				.intObject(MarsIFImpl.genMarsLog_aroundBody128(
						(MarsIFImpl) state[0],
						(JoinPoint) state[1]));
	}
}
