/*
 * Resumes a deleteBIAsOfSPTask call whose body takes two UdaIFImpl values. These are read from
 * state slots 0 and 1, ahead of two unboxed ints and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure263 extends AroundClosure {

	public UdaIFImpl$AjcClosure263(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.deleteBIAsOfSPTask_aroundBody262(
							(UdaIFImpl) state[0],
							(com.fenmetia.tm.server.UdaIFImpl) state[1],
							Conversions.intValue(state[2]),
							Conversions.intValue(state[3]),
							(JoinPoint)state[4]);
		// ret is never set, so the caller always receives null.
		return ret;
	}

}
