/*
 * Lets AspectJ around advice resume a removeAlarm call by replaying the arguments held in the
 * inherited state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure7 extends AroundClosure {
	public NotifierIFImpl$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slots 0 and 1 are both cast to NotifierIFImpl, slots 2 to 4 are unboxed to ints, and
		// slot 5 is the join point; run returns null.
		NotifierIFImpl.removeAlarm_aroundBody6((NotifierIFImpl) state[0],
				(NotifierIFImpl) state[1],
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				Conversions.intValue(state[4]),
				(org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
