/*
 * Resumes updateDocDeliveryOut_aroundBody62 for an around advice, replaying the company, delivery,
 * user, form setting, list and validation exception of the call. run returns null.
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

public class DocDeliveryIFImpl$AjcClosure63 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure63(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The instance is taken from run's args[0], so state[0] is not read. Indexes 1 to 7 supply
		// the rest in declared order.
		DocDeliveryIFImpl.updateDocDeliveryOut_aroundBody62((DocDeliveryIFImpl)args[0], (Company)state[1], (DocDelivery)state[2], (User)state[3], (FormSetting)state[4], (List)state[5], (ValidationException)state[6], (JoinPoint)state[7]);
		return null;
	}
}
