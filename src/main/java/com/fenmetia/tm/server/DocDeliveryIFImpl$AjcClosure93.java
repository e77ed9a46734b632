/*
 * Resumes updateDocDeliveryState_aroundBody92 for an around advice and returns its int result
 * boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure93 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure93(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// run must return an Object, so Conversions.intObject boxes the int. The instance comes
		// from args[0], and state[1] and state[2] are unboxed to int.
		return Conversions.intObject(DocDeliveryIFImpl.updateDocDeliveryState_aroundBody92((DocDeliveryIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]));
	}
}
