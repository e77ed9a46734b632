/*
 * Holds the values for one refreshPercentCompletionInPeriod4Topic_aroundBody138 call and makes
 * that call when run is invoked, returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure139 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure139(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // The GanttIFImpl comes from run's own array; state supplies the Company, the
		 // ProjectBase, an int unboxed from slot three, and the JoinPoint.
		 GanttIFImpl.refreshPercentCompletionInPeriod4Topic_aroundBody138((GanttIFImpl)args[0], (Company)state[1], (ProjectBase)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		 return null;
	}
}
