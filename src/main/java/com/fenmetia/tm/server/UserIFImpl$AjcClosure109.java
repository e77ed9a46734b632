/*
 * AspectJ around closure that forwards to getAPIUserInfo_aroundBody108 and returns its result
 * unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure109 extends AroundClosure
{

	public UserIFImpl$AjcClosure109(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// Both state[0] and state[1] are cast to UserIFImpl and passed as the first two arguments.
		// The two Strings and the JoinPoint follow from slots 2 to 4, and run's args are not read.
		return UserIFImpl.getAPIUserInfo_aroundBody108((com.fenmetia.tm.server.UserIFImpl) state[0], (UserIFImpl) state[1],
				(String) state[2], (String) state[3], (JoinPoint) state[4]);
	}
}
