/*
 * Resumes getNextFormattedSerialNumber_aroundBody76 for an around advice and returns the value it
 * produces.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure77 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure77(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// State holds two DocDeliveryIFImpl references, two boxed ints, a boxed boolean unboxed by
		// Conversions.booleanValue, and the join point at index 5.
		return DocDeliveryIFImpl.getNextFormattedSerialNumber_aroundBody76((DocDeliveryIFImpl)state[0], (DocDeliveryIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
	}
}
