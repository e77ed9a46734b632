/*
 * Resumes getDocDeliveryByDocDeliveryKey_aroundBody66 for an around advice and returns whatever it
 * yields.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure67 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure67(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Indexes 0 and 1 are both DocDeliveryIFImpl, indexes 2 and 3 are boxed ints unboxed by
		// Conversions.intValue, and index 4 is the join point.
		return DocDeliveryIFImpl.getDocDeliveryByDocDeliveryKey_aroundBody66((DocDeliveryIFImpl)state[0], (DocDeliveryIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
	}
}
