/*
 * Resumes createDocDeliveryByType_aroundBody84 for an around advice. run returns null because the
 * body has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure85 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure85(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The instance is read from run's args[0]. State supplies two unboxed ints, the user, a
		// String, the form setting and the join point at index 6.
		DocDeliveryIFImpl.createDocDeliveryByType_aroundBody84((DocDeliveryIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (User)state[3], (String)state[4], (FormSetting)state[5], (JoinPoint)state[6]);
		return null;
	}
}
