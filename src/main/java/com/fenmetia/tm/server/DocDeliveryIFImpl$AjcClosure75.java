/*
 * Resumes copyExtraAttachments_aroundBody74 from state alone and returns its result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure75 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure75(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Index 0 holds the instance, indexes 3 and 4 boxed ints, index 6 a boxed boolean and
		// index 7 the join point. run's argument array is not read.
		return DocDeliveryIFImpl.copyExtraAttachments_aroundBody74((DocDeliveryIFImpl)state[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (List)state[5], Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
	}
}
