/*
 * AspectJ around closure that forwards to getAPIUserInfo_aroundBody110 and returns its result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure111 extends AroundClosure
{

	public UserIFImpl$AjcClosure111(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// args[0] gives the instance, so advice may proceed on a different target. State slots 1
		// to 3 hold two Strings and the JoinPoint.
		return UserIFImpl.getAPIUserInfo_aroundBody110((UserIFImpl) args[0], (String) state[1], (String) state[2],
				(JoinPoint) state[3]);
	}
}
