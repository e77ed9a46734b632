/*
 * Proceeds into reorderWorkSheetAttributeSeqNo_aroundBody76, unboxing three stored int values that
 * follow two UdaIFImpl slots.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure77 extends AroundClosure {

	public UdaIFImpl$AjcClosure77(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 2, 3 and 4 hold boxed numbers, which Conversions.intValue turns back into int
		// parameters.
		UdaIFImpl.reorderWorkSheetAttributeSeqNo_aroundBody76((UdaIFImpl)state[0], (UdaIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
