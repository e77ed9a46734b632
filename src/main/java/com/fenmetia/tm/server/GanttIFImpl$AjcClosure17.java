/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body taking two ints and a boolean,
 * each unboxed from the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of enableGantt.
public class GanttIFImpl$AjcClosure17 extends AroundClosure {

	public GanttIFImpl$AjcClosure17(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0]; state slots 1 and 2 become ints, slot 3 a boolean and
		// slot 4 the JoinPoint.
		GanttIFImpl.enableGantt_aroundBody16((GanttIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
