/*
 * Resumes getDocDeliveryByDocDeliveryKey_aroundBody6 for an around advice and returns its result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure7 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure7(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Here state has four slots: the instance, two boxed ints unboxed to int, and the join
		// point at index 3.
		return DocDeliveryIFImpl.getDocDeliveryByDocDeliveryKey_aroundBody6((DocDeliveryIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
	}
}
