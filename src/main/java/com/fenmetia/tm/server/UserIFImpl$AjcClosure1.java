/*
 * AspectJ around closure that lets advice proceed to logLogin_aroundBody0 with the arguments held
 * in its state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure1 extends AroundClosure
{

	public UserIFImpl$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The target comes from proceed's args[0]. Slots 1 to 4 of state supply two unboxed ints,
		// a String and the JoinPoint.
		UserIFImpl.logLogin_aroundBody0((UserIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
		return null;
	}
}
