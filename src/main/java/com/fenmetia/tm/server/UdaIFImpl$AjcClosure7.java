/*
 * Proceeds into reorderWorkSheetAttributeSeqNo_aroundBody6 with one UdaIFImpl, three ints and the
 * join point taken from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure7 extends AroundClosure {

	public UdaIFImpl$AjcClosure7(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Only slot 0 holds a UdaIFImpl here, so the int values sit in slots 1 to 3.
		UdaIFImpl.reorderWorkSheetAttributeSeqNo_aroundBody6((UdaIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
