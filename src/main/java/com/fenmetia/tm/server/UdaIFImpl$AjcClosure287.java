/*
 * Resumes a deleteDefaultNotEnableProjBIAs call from saved state alone: the target in slot 0,
 * boxed ints in slots 1 and 2, and the JoinPoint in slot 3.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure287 extends AroundClosure {

	public UdaIFImpl$AjcClosure287(Object[] args) {
		super(args);
	}

	/**
	 * args is not read, and the returned value is always null.
	 */
	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.deleteDefaultNotEnableProjBIAs_aroundBody286(
				(UdaIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(JoinPoint)state[3]);
		return ret;
	}

}
