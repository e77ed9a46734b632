/*
 * AspectJ around closure that lets advice proceed to updateUserMainpageConf_aroundBody130 using a
 * twelve-slot state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure131 extends AroundClosure
{

	public UserIFImpl$AjcClosure131(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance comes from args[0]. State slots 1 to 9 are each unboxed to an int in order,
		// slot 10 is the String and slot 11 the JoinPoint, so the array must have at least twelve
		// elements or indexing throws.
		UserIFImpl.updateUserMainpageConf_aroundBody130((UserIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]),
				Conversions.intValue(state[8]), Conversions.intValue(state[9]), (String) state[10],
				(JoinPoint) state[11]);
		// No value from the call is returned, so proceed yields null.
		return null;
	}
}
