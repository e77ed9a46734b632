/*
 * Resumes createDocDeliveryByType_aroundBody86 from the state array alone and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure87 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure87(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Index 0 holds the instance and indexes 1 and 2 boxed ints, followed by the user, a
		// String, the form setting and the join point. run's argument array is not read.
		DocDeliveryIFImpl.createDocDeliveryByType_aroundBody86((DocDeliveryIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (User)state[3], (String)state[4], (FormSetting)state[5], (JoinPoint)state[6]);
		return null;
	}
}
