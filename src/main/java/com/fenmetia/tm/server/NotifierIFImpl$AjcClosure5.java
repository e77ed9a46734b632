/*
 * Lets AspectJ around advice resume a deleteAlarmFromDB call by replaying the arguments held in
 * the inherited state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure5 extends AroundClosure {
	public NotifierIFImpl$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slots 0 and 1 are both cast to NotifierIFImpl, slots 2 and 3 are unboxed to ints, and
		// slot 4 is the join point.
		NotifierIFImpl.deleteAlarmFromDB_aroundBody4(
				(NotifierIFImpl) state[0],
				(NotifierIFImpl) state[1],
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
