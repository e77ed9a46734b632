/*
 * Holds the values for one updatePercentCompletion_aroundBody124 call and, when run is invoked,
 * returns its boolean result boxed as an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure125 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure125(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots zero and one must both be GanttIFImpl; slots two and three are unboxed to ints,
		// slot four to a float, and booleanObject boxes the result.
		Object ret = Conversions.booleanObject(GanttIFImpl.updatePercentCompletion_aroundBody124((GanttIFImpl)state[0], (GanttIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.floatValue(state[4]), (JoinPoint)state[5]));
		return ret;
	}
}
