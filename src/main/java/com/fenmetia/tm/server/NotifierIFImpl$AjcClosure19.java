/*
 * Lets AspectJ around advice resume a deleteAlarmFromDB call from the inherited state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure19 extends AroundClosure {
	public NotifierIFImpl$AjcClosure19(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// All values come from state: slot 0 is the instance, slots 1 and 2 are unboxed to ints,
		// and slot 3 is the join point.
		NotifierIFImpl.deleteAlarmFromDB_aroundBody18(
				(NotifierIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(org.aspectj.lang.JoinPoint) state[3]);
		return null;
	}
}
