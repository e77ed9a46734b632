/*
 * Holds the values for one saveToPercentCompletion_aroundBody116 call and makes that call when run
 * is invoked, returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GanttIFImpl$AjcClosure117 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure117(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // Every value comes from state, in order: the GanttIFImpl, the Company, the Project, the
		 // List and finally the JoinPoint in slot four.
		 GanttIFImpl.saveToPercentCompletion_aroundBody116((GanttIFImpl)state[0], (Company)state[1], (Project)state[2], (List)state[3], (JoinPoint)state[4]);
		 return null;
	}
}
