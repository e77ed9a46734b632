/*
 * Resumes updateDocDeliveryState_aroundBody94 from the state array alone and returns its int
 * result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure95 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure95(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Conversions.intObject boxes the int to fit run's Object return. The instance is read
		// from state[0], and args is not read.
		return Conversions.intObject(DocDeliveryIFImpl.updateDocDeliveryState_aroundBody94((DocDeliveryIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]));
	}
}
