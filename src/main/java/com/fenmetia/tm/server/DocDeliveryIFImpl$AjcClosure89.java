/*
 * Resumes updateDocDeliveriesAccessList_aroundBody88 for an around advice. run returns null as the
 * body yields nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure89 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure89(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The instance comes from run's args[0]. State holds two boxed ints at 1 and 2, four
		// Strings at 3 to 6, and the join point at 7.
		DocDeliveryIFImpl.updateDocDeliveriesAccessList_aroundBody88((DocDeliveryIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
		return null;
	}
}
