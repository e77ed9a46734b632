/*
 * AspectJ around closure for getUserMainpageConf_aroundBody126 that returns the call's result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure127 extends AroundClosure
{

	public UserIFImpl$AjcClosure127(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance is read from state[0] instead of args, so the target is the one captured at
		// construction. Slots 1 and 2 are unboxed to ints, and slot 3 is the JoinPoint.
		return UserIFImpl.getUserMainpageConf_aroundBody126((UserIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
