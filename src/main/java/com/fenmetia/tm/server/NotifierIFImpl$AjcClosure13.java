/*
 * Lets AspectJ around advice resume a createAlarmInDB call, taking most of its arguments from the
 * inherited state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure13 extends AroundClosure {
	public NotifierIFImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The instance comes from args[0] passed to run, not from state; state slots 1 to 3 become
		// ints and slot 4 is the join point.
		NotifierIFImpl.createAlarmInDB_aroundBody12((NotifierIFImpl) args[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
