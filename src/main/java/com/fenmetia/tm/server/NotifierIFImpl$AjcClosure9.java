/*
 * Lets AspectJ around advice resume a removeAlarm call, taking all but the instance from the
 * inherited state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure9 extends AroundClosure {
	public NotifierIFImpl$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The instance is args[0] given to run; state slots 1 to 3 are unboxed to ints and slot 4
		// is the join point.
		NotifierIFImpl.removeAlarm_aroundBody8(
				(NotifierIFImpl) args[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
