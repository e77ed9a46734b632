/*
 * Resumes a deleteDefaultNotEnableDocBIAs call through the body numbered 278. It reads two
 * UdaIFImpl values, two boxed ints and the JoinPoint from state slots 0 to 4.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure279 extends AroundClosure {

	public UdaIFImpl$AjcClosure279(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.deleteDefaultNotEnableDocBIAs_aroundBody278(
				(UdaIFImpl) state[0],
				(UdaIFImpl) state[1],
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				(JoinPoint)state[4]);
		// Returns null because ret is never assigned.
		return ret;
	}

}
