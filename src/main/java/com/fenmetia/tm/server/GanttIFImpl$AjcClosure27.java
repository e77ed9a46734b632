/*
 * Lets AspectJ around advice proceed into a void body taking two GanttIFImpl references, four ints
 * and a boolean, all unpacked from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updateTaskScheduleParameters.
public class GanttIFImpl$AjcClosure27 extends AroundClosure {

	public GanttIFImpl$AjcClosure27(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 2 to 5 are unboxed to int, slot 6 to boolean, and slot 7 holds the JoinPoint, so
		// state needs eight entries.
		GanttIFImpl.updateTaskScheduleParameters_aroundBody26((GanttIFImpl) state[0], (GanttIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), Conversions.booleanValue(state[6]), (JoinPoint) state[7]);
		return null;
	}
}
