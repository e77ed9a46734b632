/*
 * Resumes getDocDeliveryByDocDeliveryKey_aroundBody58 for an around advice and passes its result
 * back unchanged from run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure59 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure59(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// State holds two DocDeliveryIFImpl references at indexes 0 and 1, then two boxed ints
		// that Conversions.intValue unboxes, then the join point.
		return DocDeliveryIFImpl.getDocDeliveryByDocDeliveryKey_aroundBody58((DocDeliveryIFImpl)state[0], (DocDeliveryIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
	}
}
