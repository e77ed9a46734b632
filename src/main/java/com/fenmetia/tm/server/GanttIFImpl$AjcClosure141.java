/*
 * Holds the values for one refreshPercentCompletionInPeriod4Topic_aroundBody140 call and makes
 * that call when run is invoked, returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure141 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure141(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // Every value comes from state: the GanttIFImpl, the Company and the ProjectBase, an int
		 // unboxed from slot three, and the JoinPoint in slot four.
		 GanttIFImpl.refreshPercentCompletionInPeriod4Topic_aroundBody140((GanttIFImpl)state[0], (Company)state[1], (ProjectBase)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		 return null;
	}
}
