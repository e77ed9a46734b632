/*
 * AspectJ around closure for updateLoadWelcomePageFlag_aroundBody116 that holds the instance in
 * its state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure117 extends AroundClosure
{

	public UserIFImpl$AjcClosure117(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// state[0] supplies the instance, so run's args are not read. Slots 1 and 2 become ints,
		// slot 3 a boolean and slot 4 the JoinPoint.
		UserIFImpl.updateLoadWelcomePageFlag_aroundBody116((com.fenmetia.tm.server.UserIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
		// Nothing from the call is returned, so run yields null.
		return null;
	}
}
