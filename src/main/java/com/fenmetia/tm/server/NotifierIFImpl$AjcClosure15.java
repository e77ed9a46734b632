/*
 * Lets AspectJ around advice resume a createAlarmInDB call using only the arguments held in the
 * inherited state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure15 extends AroundClosure {
	public NotifierIFImpl$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Every value, including the instance in slot 0, is read from state; slots 1 to 3 are
		// unboxed to ints and slot 4 is the join point.
		NotifierIFImpl.createAlarmInDB_aroundBody14(
				(NotifierIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
