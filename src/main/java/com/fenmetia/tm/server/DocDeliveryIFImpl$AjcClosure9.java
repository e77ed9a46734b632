/*
 * Resumes getNextFormattedSerialNumber_aroundBody8 for an around advice and returns its result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure9 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure9(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The instance is read from run's args[0]. State[1] and state[2] are unboxed to int,
		// state[3] is unboxed to boolean, and state[4] is the join point.
		return DocDeliveryIFImpl.getNextFormattedSerialNumber_aroundBody8((DocDeliveryIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
	}
}
