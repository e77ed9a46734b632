/*
 * Resumes updateDocDeliveriesAccessList_aroundBody90 from the state array alone, and run returns
 * null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure91 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure91(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// All eight values, including the instance at index 0, come from state. The array passed
		// to run is not read.
		DocDeliveryIFImpl.updateDocDeliveriesAccessList_aroundBody90((DocDeliveryIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
		return null;
	}
}
