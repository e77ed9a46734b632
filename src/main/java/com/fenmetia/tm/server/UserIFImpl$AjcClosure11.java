/*
 * AspectJ around closure that lets advice proceed to loginUser_aroundBody10 and returns whatever
 * that call returns.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure11 extends AroundClosure
{

	public UserIFImpl$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance comes from proceed's args[0]. The String, FormSetting and JoinPoint are
		// taken from state slots 1 to 3.
		return UserIFImpl.loginUser_aroundBody10((UserIFImpl) args[0], (String) state[1], (FormSetting) state[2],
				(JoinPoint) state[3]);
	}
}
