/*
 * Wraps reorderProjAttributeSeqNo_aroundBody120 in an AroundClosure whose run reads every argument
 * from state and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure121 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// This uses the same slot layout as the aroundBody100 closure: two UdaIFImpl values, three
		// ints in slots 2 to 4, and the JoinPoint at 5.
		UdaIFImpl.reorderProjAttributeSeqNo_aroundBody120((UdaIFImpl) state[0], (UdaIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
		return null;
	}

	public UdaIFImpl$AjcClosure121(Object[] st) {
		super(st);
	}
}
