/*
 * Wraps removeAllProjectCatch_aroundBody142 in an AroundClosure whose run reads all arguments from
 * state and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure143 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Two UdaIFImpl values sit at slots 0 and 1, one int at 2, and the JoinPoint at 3.
		UdaIFImpl.removeAllProjectCatch_aroundBody142((UdaIFImpl) state[0], (UdaIFImpl) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}

	public UdaIFImpl$AjcClosure143(Object[] st) {
		super(st);
	}
}
