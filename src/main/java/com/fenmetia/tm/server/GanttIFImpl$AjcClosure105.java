/*
 * Holds the values for one computeCurrentScheduleDraft_aroundBody104 call and, when run is
 * invoked, returns that call's result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GanttIFImpl$AjcClosure105 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure105(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots zero and one are both cast to GanttIFImpl and come before the Company, the
		// ProjectBase and the JoinPoint, so the array needs at least five entries.
		Object ret = GanttIFImpl.computeCurrentScheduleDraft_aroundBody104((GanttIFImpl)state[0], (GanttIFImpl)state[1], (Company)state[2], (ProjectBase)state[3], (JoinPoint)state[4]);
		return ret;
	}
}
