/*
 * Holds the values for one deleteGanttEditSettings_aroundBody12 call and makes that call when run
 * is invoked, returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure13 extends AroundClosure {

	public GanttIFImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // The GanttIFImpl comes from run's own array; three ints are unboxed from state slots one
		 // to three, and the JoinPoint comes from slot four.
		 GanttIFImpl.deleteGanttEditSettings_aroundBody12((GanttIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
		 return null;
	}

}
