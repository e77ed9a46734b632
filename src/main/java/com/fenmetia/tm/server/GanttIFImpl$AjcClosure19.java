/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body taking two ints and a boolean,
 * with all values read from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of enableGantt.
public class GanttIFImpl$AjcClosure19 extends AroundClosure {

	public GanttIFImpl$AjcClosure19(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slot 0 is the receiver, slots 1 and 2 are unboxed to int and slot 3 to boolean.
		GanttIFImpl.enableGantt_aroundBody18((GanttIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
