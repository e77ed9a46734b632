/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body with nineteen int parameters,
 * every value coming from the captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updateTaskSchedule.
public class GanttIFImpl$AjcClosure25 extends AroundClosure {

	public GanttIFImpl$AjcClosure25(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 are cast to GanttIFImpl, slots 2 through 20 are each unboxed to int in
		// order, and slot 21 is the JoinPoint, so state must hold 22 entries; shifting any one
		// slot passes every later int to the wrong parameter.
		GanttIFImpl.updateTaskSchedule_aroundBody24((GanttIFImpl) state[0], (GanttIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]),
				Conversions.intValue(state[8]), Conversions.intValue(state[9]), Conversions.intValue(state[10]),
				Conversions.intValue(state[11]), Conversions.intValue(state[12]), Conversions.intValue(state[13]),
				Conversions.intValue(state[14]), Conversions.intValue(state[15]), Conversions.intValue(state[16]),
				Conversions.intValue(state[17]), Conversions.intValue(state[18]), Conversions.intValue(state[19]),
				Conversions.intValue(state[20]), (JoinPoint) state[21]);
		// The body is void, so null is what proceed hands back to the advice.
		return null;
	}
}
