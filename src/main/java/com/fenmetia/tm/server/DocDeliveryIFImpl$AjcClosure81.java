/*
 * Resumes createDocDeliveryIn_aroundBody80 for an around advice, replaying the company, two ints,
 * user, form setting, list, a third int and validation exception. run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure81 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure81(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The instance comes from run's args[0], so state[0] is not read. State[2], state[3] and
		// state[7] are unboxed to int, and the join point is last at index 9.
		DocDeliveryIFImpl.createDocDeliveryIn_aroundBody80((DocDeliveryIFImpl)args[0], (Company)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (User)state[4], (FormSetting)state[5], (List)state[6], Conversions.intValue(state[7]), (ValidationException)state[8], (JoinPoint)state[9]);
		return null;
	}
}
