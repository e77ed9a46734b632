/*
 * Resumes a deleteBIAsOfSPTask call. The target comes from args[0], two ints are unboxed from
 * state slots 1 and 2, and the JoinPoint comes from slot 3.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure259 extends AroundClosure {

	public UdaIFImpl$AjcClosure259(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		// the target instance is taken from the proceed arguments
		UdaIFImpl.deleteBIAsOfSPTask_aroundBody258(
							(UdaIFImpl) args[0],
							Conversions.intValue(state[1]),
							Conversions.intValue(state[2]),
							(JoinPoint)state[3]);
		// Nothing is stored in ret, so the value handed back is null.
		return ret;
	}

}
