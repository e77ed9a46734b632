/*
 * Lets AspectJ around advice resume a removeAlarm call by replaying the arguments held in the
 * inherited state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure11 extends AroundClosure {
	public NotifierIFImpl$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 0 is the instance, slots 1 to 3 are unboxed to ints, and slot 4 is the join point;
		// run always returns null.
		NotifierIFImpl.removeAlarm_aroundBody10(
				(NotifierIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
