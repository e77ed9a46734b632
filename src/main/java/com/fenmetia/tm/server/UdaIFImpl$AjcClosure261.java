/*
 * Resumes a deleteBIAsOfSPTask call entirely from saved state: the target in slot 0, boxed ints in
 * slots 1 and 2, and the JoinPoint in slot 3.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure261 extends AroundClosure {

	public UdaIFImpl$AjcClosure261(Object[] args) {
		super(args);
	}

	/**
	 * The run arguments are not read, and null is always returned.
	 */
	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.deleteBIAsOfSPTask_aroundBody260(
							(UdaIFImpl) state[0],
							Conversions.intValue(state[1]),
							Conversions.intValue(state[2]),
							(JoinPoint)state[3]);
		return ret;
	}

}
