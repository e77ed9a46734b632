/*
 * AspectJ around closure that forwards to createUserMainpageConfIfNotExisted_aroundBody118 and
 * returns its result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure119 extends AroundClosure
{

	public UserIFImpl$AjcClosure119(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance comes from proceed's args[0]. State slots 1 and 2 are unboxed to ints, and
		// slot 3 is the JoinPoint.
		return UserIFImpl.createUserMainpageConfIfNotExisted_aroundBody118((UserIFImpl) args[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
