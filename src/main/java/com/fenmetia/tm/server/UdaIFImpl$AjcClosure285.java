/*
 * Resumes a deleteDefaultNotEnableProjBIAs call. The target comes from args[0], two ints are
 * unboxed from state slots 1 and 2, and the JoinPoint comes from slot 3.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure285 extends AroundClosure {

	public UdaIFImpl$AjcClosure285(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		// State slot 0 is skipped, so args must supply the UdaIFImpl at index 0.
		Object[] state = super.state;
		// the target instance is taken from the proceed arguments
		UdaIFImpl.deleteDefaultNotEnableProjBIAs_aroundBody284(
							(UdaIFImpl) args[0],
							Conversions.intValue(state[1]),
							Conversions.intValue(state[2]),
							(JoinPoint)state[3]);
		return ret;
	}

}
