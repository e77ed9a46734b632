/*
 * Wraps a reorderProjAttributeSeqNo_aroundBody0 call in an AroundClosure; run replays the call
 * from saved state and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure1 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The receiver is args[0], not state[0]; state[1] to state[3] become ints and state[4] is
		// the JoinPoint.
		UdaIFImpl.reorderProjAttributeSeqNo_aroundBody0((UdaIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}

	public UdaIFImpl$AjcClosure1(Object[] st) {
		super(st);
	}
}
