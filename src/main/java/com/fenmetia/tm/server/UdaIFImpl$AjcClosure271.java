/*
 * Resumes a createWorkSheetDefaultBia call from saved state: the target in slot 0, boxed ints in
 * slots 1 and 2, and the JoinPoint in slot 3.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure271 extends AroundClosure {

	public UdaIFImpl$AjcClosure271(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// ret stays null throughout, and the args parameter is unused.
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.createWorkSheetDefaultBia_aroundBody270(
				(UdaIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(JoinPoint)state[3]);
		return ret;
	}

}
