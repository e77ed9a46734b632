/*
 * Resumes a deleteDefaultNotEnableDocBIAs call. The target comes from args[0], ints are unboxed
 * from state slots 1 and 2, and the JoinPoint comes from slot 3.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure281 extends AroundClosure {

	public UdaIFImpl$AjcClosure281(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		// State slot 0 is unused; a missing or non-UdaIFImpl args[0] makes the call throw.
		Object[] state = super.state;
		// the target instance is taken from the proceed arguments
		UdaIFImpl.deleteDefaultNotEnableDocBIAs_aroundBody280(
				(UdaIFImpl) args[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(JoinPoint)state[3]);
		return ret;
	}

}
