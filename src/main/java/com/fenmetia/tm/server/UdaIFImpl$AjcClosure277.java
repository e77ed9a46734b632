/*
 * Resumes a deleteDefaultNotEnableProjBIAs call through the body numbered 276. It reads two
 * UdaIFImpl values, two boxed ints and the JoinPoint from state slots 0 to 4.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure277 extends AroundClosure {

	public UdaIFImpl$AjcClosure277(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.deleteDefaultNotEnableProjBIAs_aroundBody276(
				(UdaIFImpl) state[0],
				(UdaIFImpl) state[1],
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				(JoinPoint)state[4]);
		// ret is left null, so proceeding yields null.
		return ret;
	}

}
