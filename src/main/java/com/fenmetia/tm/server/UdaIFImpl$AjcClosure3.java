/*
 * Resumes a reorderProjAttributeSeqNo call from saved state. The target in slot 0 is followed by
 * three ints unboxed from slots 1 to 3 and the JoinPoint in slot 4.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure3 extends AroundClosure {

	public UdaIFImpl$AjcClosure3(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.reorderProjAttributeSeqNo_aroundBody2(
									(UdaIFImpl) state[0],
									Conversions.intValue(state[1]),
									Conversions.intValue(state[2]),
								    Conversions.intValue(state[3]),
								    (JoinPoint)state[4]);
		// ret is never assigned, so proceeding always yields null.
		return ret;
	}

}
