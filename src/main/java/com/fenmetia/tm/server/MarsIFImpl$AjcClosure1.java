/*
 * Holds the arguments of a getMarsSetting call in closure state, so AspectJ around advice can
 * proceed into getMarsSetting_aroundBody0.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure1 extends AroundClosure {
	public MarsIFImpl$AjcClosure1(Object[] args) {
		super(args);
	}

	/**
	 * State holds two MarsIFImpl values, an int unboxed by Conversions.intValue, then the
	 * JoinPoint; the body's result is returned unchanged.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		return MarsIFImpl.getMarsSetting_aroundBody0((MarsIFImpl) state[0],
				(MarsIFImpl) state[1], Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
	}
}
