/*
 * Resumes updateDocDeliveryStateAndIssuedAt_aroundBody96 for an around advice. run returns null
 * since the body has no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure97 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure97(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The instance comes from run's args[0]. State[1], state[2] and state[4] are unboxed to
		// int, state[3] is a String, and the join point is at index 5.
		DocDeliveryIFImpl.updateDocDeliveryStateAndIssuedAt_aroundBody96((DocDeliveryIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
