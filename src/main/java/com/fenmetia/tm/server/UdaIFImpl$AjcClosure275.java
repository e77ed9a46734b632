/*
 * Resumes a deleteDefaultNotEnableDocBIAs call from saved state. It passes two UdaIFImpl values
 * from slots 0 and 1, ints from slots 2 and 3, and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure275 extends AroundClosure {

	public UdaIFImpl$AjcClosure275(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.deleteDefaultNotEnableDocBIAs_aroundBody274(
				(UdaIFImpl) state[0],
				(UdaIFImpl) state[1],
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				(JoinPoint)state[4]);
		// Returns null, since the body's outcome is not stored.
		return ret;
	}

}
