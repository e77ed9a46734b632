/*
 * Holds the values for one refreshPercentCompletionInPeriod4Project_aroundBody134 call and makes
 * that call when run is invoked, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GanttIFImpl$AjcClosure135 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure135(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // Slots zero and one are both cast to GanttIFImpl and come before the Company, the
		 // ProjectBase and the JoinPoint in slots two to four.
		 GanttIFImpl.refreshPercentCompletionInPeriod4Project_aroundBody134((GanttIFImpl)state[0], (GanttIFImpl)state[1], (Company)state[2], (ProjectBase)state[3], (JoinPoint)state[4]);
		 return null;
	}
}
