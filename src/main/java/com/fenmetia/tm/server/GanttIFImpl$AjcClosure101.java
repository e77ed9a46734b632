/*
 * Holds the values for one computeCurrentScheduleDraft_aroundBody100 call and, when run is
 * invoked, returns that call's result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GanttIFImpl$AjcClosure101 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure101(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Both slot zero and slot one are cast to GanttIFImpl, so the array must hold that type in
		// its first two positions, then a Company, a ProjectBase and the JoinPoint.
		Object ret = GanttIFImpl.computeCurrentScheduleDraft_aroundBody100((GanttIFImpl)state[0], (GanttIFImpl)state[1], (Company)state[2], (ProjectBase)state[3], (JoinPoint)state[4]);
		return ret;
	}
}
