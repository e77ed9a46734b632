/*
 * Wraps reorderWorkSheetAttributeSeqNo_aroundBody132 in an AroundClosure whose run reads all
 * arguments from state and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure133 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Two UdaIFImpl values sit in slots 0 and 1, three ints in slots 2 to 4, and the JoinPoint
		// in slot 5.
		UdaIFImpl.reorderWorkSheetAttributeSeqNo_aroundBody132((UdaIFImpl) state[0], (UdaIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
		return null;
	}

	public UdaIFImpl$AjcClosure133(Object[] st) {
		super(st);
	}
}
