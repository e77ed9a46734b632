/*
 * AspectJ around closure for updateUserMainpageConf_aroundBody132 that takes every argument,
 * instance included, from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure133 extends AroundClosure
{

	public UserIFImpl$AjcClosure133(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// state[0] is the instance, and run's args are not read. Slots 1 to 9 unbox to nine ints,
		// slot 10 is a String and slot 11 the JoinPoint, so a shorter array throws
		// ArrayIndexOutOfBoundsException.
		UserIFImpl.updateUserMainpageConf_aroundBody132((com.fenmetia.tm.server.UserIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]),
				Conversions.intValue(state[8]), Conversions.intValue(state[9]), (String) state[10],
				(JoinPoint) state[11]);
		// Nothing from the call is handed back, so run yields null.
		return null;
	}
}
