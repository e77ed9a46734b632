/*
 * Resumes a createDefaultBia call from saved state alone. It passes the slot 0 target, two unboxed
 * ints, an unboxed boolean and the JoinPoint to the around body.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure267 extends AroundClosure {

	public UdaIFImpl$AjcClosure267(Object[] args) {
		super(args);
	}

	/**
	 * The args array handed to run is not read here.
	 */
	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.createDefaultBia_aroundBody266(
							(UdaIFImpl) state[0],
							Conversions.intValue(state[1]),
							Conversions.intValue(state[2]),
							Conversions.booleanValue(state[3]),
							(JoinPoint)state[4]);
		return ret;
	}

}
