/*
 * AspectJ around closure that forwards to getUserMainpageConf_aroundBody124 and returns its
 * result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure125 extends AroundClosure
{

	public UserIFImpl$AjcClosure125(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance is taken from proceed's args[0]. State slots 1 and 2 are unboxed to ints,
		// and slot 3 is the JoinPoint.
		return UserIFImpl.getUserMainpageConf_aroundBody124((UserIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
