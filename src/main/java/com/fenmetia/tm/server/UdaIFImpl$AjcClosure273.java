/*
 * Resumes a deleteDefaultNotEnableProjBIAs call from saved state. It passes two UdaIFImpl values
 * from slots 0 and 1, two unboxed ints and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure273 extends AroundClosure {

	public UdaIFImpl$AjcClosure273(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.deleteDefaultNotEnableProjBIAs_aroundBody272(
				(UdaIFImpl) state[0],
				(UdaIFImpl) state[1],
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				(JoinPoint)state[4]);
		// ret is never assigned, so this returns null.
		return ret;
	}

}
