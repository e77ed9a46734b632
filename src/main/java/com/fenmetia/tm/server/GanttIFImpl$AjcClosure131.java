/*
 * Holds the values for one refreshPercentCompletionInPeriod4Project_aroundBody130 call and makes
 * that call when run is invoked, returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GanttIFImpl$AjcClosure131 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure131(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // Every value comes from state, in order: the GanttIFImpl in slot zero, then the Company,
		 // the ProjectBase and the JoinPoint in slot three.
		 GanttIFImpl.refreshPercentCompletionInPeriod4Project_aroundBody130((GanttIFImpl)state[0], (Company)state[1], (ProjectBase)state[2], (JoinPoint)state[3]);
		 return null;
	}
}
