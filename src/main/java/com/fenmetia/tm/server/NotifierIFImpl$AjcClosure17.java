/*
 * Lets AspectJ around advice resume a deleteAlarmFromDB call from stored arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure17 extends AroundClosure {
	public NotifierIFImpl$AjcClosure17(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The instance is taken from args[0] given to run; state slots 1 and 2 are unboxed to ints
		// and slot 3 is the join point.
		NotifierIFImpl.deleteAlarmFromDB_aroundBody16(
				(NotifierIFImpl) args[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(org.aspectj.lang.JoinPoint) state[3]);
		return null;
	}
}
