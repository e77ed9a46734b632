/*
 * Resumes a deleteDefaultNotEnableDocBIAs call from saved state only: the target in slot 0, boxed
 * ints in slots 1 and 2, and the JoinPoint in slot 3.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure283 extends AroundClosure {

	public UdaIFImpl$AjcClosure283(Object[] args) {
		super(args);
	}

	/**
	 * The args parameter is ignored, and null is returned.
	 */
	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.deleteDefaultNotEnableDocBIAs_aroundBody282(
				(UdaIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(JoinPoint)state[3]);
		return ret;
	}

}
