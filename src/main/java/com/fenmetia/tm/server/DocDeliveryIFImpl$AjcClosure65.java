/*
 * Resumes updateDocDeliveryOut_aroundBody64 using only the state array captured at construction,
 * and returns null because the body has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocDeliveryIFImpl$AjcClosure65 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure65(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// All eight values come from state, from the instance at index 0 to the join point at
		// index 7. run's own argument is not read.
		DocDeliveryIFImpl.updateDocDeliveryOut_aroundBody64((DocDeliveryIFImpl)state[0], (Company)state[1], (DocDelivery)state[2], (User)state[3], (FormSetting)state[4], (List)state[5], (ValidationException)state[6], (JoinPoint)state[7]);
		return null;
	}
}
