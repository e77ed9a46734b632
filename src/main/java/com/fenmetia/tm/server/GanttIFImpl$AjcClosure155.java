/*
 * Lets AspectJ around advice proceed into a GanttIFImpl body taking a Company and a ProjectBase,
 * passing that body's Object result straight back to the advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around closure that runs the original body of computeCurrentScheduleDraft.
public class GanttIFImpl$AjcClosure155 extends AroundClosure {

	public GanttIFImpl$AjcClosure155(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0], while state slots 1 to 3 hold the Company, ProjectBase
		// and JoinPoint.
		return GanttIFImpl.computeCurrentScheduleDraft_aroundBody154((GanttIFImpl) args[0], (Company) state[1],
				(ProjectBase) state[2], (JoinPoint) state[3]);
	}
}
