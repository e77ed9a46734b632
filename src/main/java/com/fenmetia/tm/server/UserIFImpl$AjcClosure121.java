/*
 * AspectJ around closure for createUserMainpageConfIfNotExisted_aroundBody120 that returns the
 * call's result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure121 extends AroundClosure
{

	public UserIFImpl$AjcClosure121(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance is read from state[0], so whatever advice passes to proceed is not used.
		// Slots 1 and 2 are unboxed to ints, and slot 3 is the JoinPoint.
		return UserIFImpl.createUserMainpageConfIfNotExisted_aroundBody120((UserIFImpl) state[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
