/*
 * Holds the values for one saveToPercentCompletion_aroundBody114 call and makes that call when run
 * is invoked, returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GanttIFImpl$AjcClosure115 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure115(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // The GanttIFImpl comes from run's own array, while the Company, the Project, the List
		 // and the JoinPoint come from state slots one to four.
		 GanttIFImpl.saveToPercentCompletion_aroundBody114((GanttIFImpl)args[0], (Company)state[1], (Project)state[2], (List)state[3], (JoinPoint)state[4]);
		 return null;
	}
}
