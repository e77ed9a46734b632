/*
 * Holds the values for one deleteGanttSettings_aroundBody10 call and makes that call when run is
 * invoked, returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure11 extends AroundClosure {

	public GanttIFImpl$AjcClosure11(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // State holds the GanttIFImpl in slot zero, three ints unboxed from slots one to three,
		 // and the JoinPoint in slot four.
		 GanttIFImpl.deleteGanttSettings_aroundBody10((GanttIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
		 return null;
	}

}
