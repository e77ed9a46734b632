/*
 * Holds the values for one refreshPercentCompletionInPeriod4Project_aroundBody128 call and makes
 * that call when run is invoked, returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GanttIFImpl$AjcClosure129 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure129(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // The GanttIFImpl comes from run's own array, while the Company, the ProjectBase and the
		 // JoinPoint come from state slots one to three.
		 GanttIFImpl.refreshPercentCompletionInPeriod4Project_aroundBody128((GanttIFImpl)args[0], (Company)state[1], (ProjectBase)state[2], (JoinPoint)state[3]);
		 return null;
	}
}
