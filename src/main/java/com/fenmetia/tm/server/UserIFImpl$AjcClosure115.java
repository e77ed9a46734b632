/*
 * AspectJ around closure that lets advice proceed to updateLoadWelcomePageFlag_aroundBody114 using
 * captured arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure115 extends AroundClosure
{

	public UserIFImpl$AjcClosure115(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance comes from args[0]. Conversions unboxes state slots 1 and 2 to int and slot
		// 3 to boolean, and slot 4 supplies the JoinPoint last.
		UserIFImpl.updateLoadWelcomePageFlag_aroundBody114((UserIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
		// Nothing from the call is handed back, so run returns null.
		return null;
	}
}
