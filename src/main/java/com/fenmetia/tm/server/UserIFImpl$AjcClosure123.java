/*
 * AspectJ around closure for createUserMainpageConfIfNotExisted_aroundBody122 that returns the
 * call's result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure123 extends AroundClosure
{

	public UserIFImpl$AjcClosure123(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// Two UserIFImpl references come from state[0] and state[1]. Two unboxed ints follow from
		// slots 2 and 3, then the JoinPoint from slot 4; run's args are unused.
		return UserIFImpl.createUserMainpageConfIfNotExisted_aroundBody122((com.fenmetia.tm.server.UserIFImpl) state[0],
				(UserIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				(JoinPoint) state[4]);
	}
}
