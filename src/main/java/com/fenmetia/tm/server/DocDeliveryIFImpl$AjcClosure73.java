/*
 * Resumes copyExtraAttachments_aroundBody72 for an around advice and hands back its result from
 * run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure73 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure73(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The instance comes from run's args[0]. State supplies the company, the user, two boxed
		// ints, the list, a boxed boolean unboxed by Conversions.booleanValue, and the join point.
		return DocDeliveryIFImpl.copyExtraAttachments_aroundBody72((DocDeliveryIFImpl)args[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (List)state[5], Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
	}
}
