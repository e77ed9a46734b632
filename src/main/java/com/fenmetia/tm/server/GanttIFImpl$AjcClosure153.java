/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body that takes a Company, a
 * ProjectBase and an int, with every value read from the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of refreshPercentCompletionInPeriod4Task.
public class GanttIFImpl$AjcClosure153 extends AroundClosure {

	public GanttIFImpl$AjcClosure153(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from state[0]; slot 3 is unboxed to int, and because the body is void
		// the advice receives null from proceed.
		GanttIFImpl.refreshPercentCompletionInPeriod4Task_aroundBody152((GanttIFImpl) state[0], (Company) state[1],
				(ProjectBase) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
