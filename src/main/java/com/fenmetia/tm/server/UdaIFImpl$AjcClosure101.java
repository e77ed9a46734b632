/*
 * Wraps reorderProjAttributeSeqNo_aroundBody100 in an AroundClosure whose run takes every argument
 * from state and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure101 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Two UdaIFImpl values come from state[0] and state[1], three ints from slots 2 to 4, and
		// the JoinPoint from state[5].
		UdaIFImpl.reorderProjAttributeSeqNo_aroundBody100((UdaIFImpl) state[0], (UdaIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
		return null;
	}

	public UdaIFImpl$AjcClosure101(Object[] st) {
		super(st);
	}
}
