/*
 * Resumes getDocDeliveryByDocDeliveryKey_aroundBody78 for an around advice and returns its result
 * unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure79 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure79(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Indexes 0 and 1 are both cast to DocDeliveryIFImpl, indexes 2 and 3 are unboxed to int,
		// and index 4 is the join point.
		return DocDeliveryIFImpl.getDocDeliveryByDocDeliveryKey_aroundBody78((DocDeliveryIFImpl)state[0], (DocDeliveryIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
	}
}
