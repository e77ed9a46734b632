/*
 * Holds the values for one updateTaskSchedule_aroundBody122 call and makes that call when run is
 * invoked, returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure123 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure123(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // State must hold 22 entries: GanttIFImpl in slots zero and one, nineteen values in slots
		 // two to twenty that are each unboxed to int, and the JoinPoint in slot twenty-one. The
		 // values are passed strictly by position, so inserting or reordering an entry shifts
		 // every later argument, and a non-numeric object in an int slot fails at unboxing.
		 GanttIFImpl.updateTaskSchedule_aroundBody122((GanttIFImpl)state[0], (GanttIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), Conversions.intValue(state[9]), Conversions.intValue(state[10]), Conversions.intValue(state[11]), Conversions.intValue(state[12]), Conversions.intValue(state[13]), Conversions.intValue(state[14]), Conversions.intValue(state[15]), Conversions.intValue(state[16]), Conversions.intValue(state[17]), Conversions.intValue(state[18]), Conversions.intValue(state[19]), Conversions.intValue(state[20]), (JoinPoint)state[21]);
		 return null;
	}
}
