/*
 * AspectJ around closure for createUserMainpageConfIfNotExisted_aroundBody128 that returns the
 * call's result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure129 extends AroundClosure
{

	public UserIFImpl$AjcClosure129(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// Two UserIFImpl references come from state slots 0 and 1, followed by two unboxed ints
		// from slots 2 and 3 and the JoinPoint from slot 4. The run argument array is ignored.
		return UserIFImpl.createUserMainpageConfIfNotExisted_aroundBody128((com.fenmetia.tm.server.UserIFImpl) state[0],
				(UserIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				(JoinPoint) state[4]);
	}
}
