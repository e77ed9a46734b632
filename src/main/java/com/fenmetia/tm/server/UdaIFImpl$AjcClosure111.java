/*
 * Wraps reorderWorkSheetAttributeSeqNo_aroundBody110 in an AroundClosure whose run rebuilds every
 * argument from state and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure111 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Both state[0] and state[1] are cast to UdaIFImpl; slots 2 to 4 become ints and state[5]
		// is the JoinPoint.
		UdaIFImpl.reorderWorkSheetAttributeSeqNo_aroundBody110((UdaIFImpl) state[0], (UdaIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
		return null;
	}

	public UdaIFImpl$AjcClosure111(Object[] st) {
		super(st);
	}
}
