/*
 * Holds the values for one saveSCurve_aroundBody120 call and makes that call when run is invoked,
 * returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure121 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure121(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // Every value comes from state: the GanttIFImpl in slot zero, two ints unboxed from slots
		 // one and two, the List, and then the JoinPoint.
		 GanttIFImpl.saveSCurve_aroundBody120((GanttIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List)state[3], (JoinPoint)state[4]);
		 return null;
	}
}
