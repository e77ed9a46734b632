/*
 * AspectJ around closure for getAPIUserInfo_aroundBody112 that returns the call's result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure113 extends AroundClosure
{

	public UserIFImpl$AjcClosure113(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance is fixed in state[0] at construction, so run's args are ignored. Slots 1 to
		// 3 give two Strings and the JoinPoint.
		return UserIFImpl.getAPIUserInfo_aroundBody112((com.fenmetia.tm.server.UserIFImpl) state[0], (String) state[1],
				(String) state[2], (JoinPoint) state[3]);
	}
}
