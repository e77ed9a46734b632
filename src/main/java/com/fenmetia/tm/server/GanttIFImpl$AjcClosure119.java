/*
 * Holds the values for one saveSCurve_aroundBody118 call and makes that call when run is invoked,
 * returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure119 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure119(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // The GanttIFImpl comes from run's own array; state slots one and two are unboxed to
		 // ints, followed by the List and the JoinPoint.
		 GanttIFImpl.saveSCurve_aroundBody118((GanttIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List)state[3], (JoinPoint)state[4]);
		 return null;
	}
}
