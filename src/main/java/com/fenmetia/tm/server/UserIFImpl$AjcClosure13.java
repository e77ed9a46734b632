/*
 * AspectJ around closure for loginUser_aroundBody12 that returns that call's result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure13 extends AroundClosure
{

	public UserIFImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance comes from state[0], not from proceed's args. Slots 1 to 3 supply the
		// String, the FormSetting and the JoinPoint.
		return UserIFImpl.loginUser_aroundBody12((com.fenmetia.tm.server.UserIFImpl) state[0], (String) state[1],
				(FormSetting) state[2], (JoinPoint) state[3]);
	}
}
