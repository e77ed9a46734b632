/*
 * Resumes updateDocDeliveryStateAndIssuedAt_aroundBody98 from the state array alone and returns
 * null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure99 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure99(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Index 0 holds the instance, indexes 1, 2 and 4 boxed ints, index 3 a String and index 5
		// the join point. run's argument array is not read.
		DocDeliveryIFImpl.updateDocDeliveryStateAndIssuedAt_aroundBody98((DocDeliveryIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
