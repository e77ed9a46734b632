/*
 * Resumes a createDefaultBia call. The target comes from args[0], two ints and a boolean are
 * unboxed from state slots 1 to 3, and the JoinPoint comes from slot 4.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure265 extends AroundClosure {

	public UdaIFImpl$AjcClosure265(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		// Slot 3 goes through Conversions.booleanValue, so a non-Boolean object stored there fails
		// at the cast.
		Object[] state = super.state;
		// the target instance is taken from the proceed arguments
		UdaIFImpl.createDefaultBia_aroundBody264(
							(UdaIFImpl) args[0],
							Conversions.intValue(state[1]),
							Conversions.intValue(state[2]),
							Conversions.booleanValue(state[3]),
							(JoinPoint)state[4]);
		return ret;
	}

}
