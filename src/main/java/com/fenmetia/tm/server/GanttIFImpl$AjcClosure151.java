/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body that takes a Company, a
 * ProjectBase and an int, reading those values from the array captured when the closure was built.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of refreshPercentCompletionInPeriod4Task.
public class GanttIFImpl$AjcClosure151 extends AroundClosure {

	public GanttIFImpl$AjcClosure151(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is taken from the run argument args[0] and state[0] is not read; state
		// slots 1 to 4 supply the Company, ProjectBase, int and JoinPoint in that order.
		GanttIFImpl.refreshPercentCompletionInPeriod4Task_aroundBody150((GanttIFImpl) args[0], (Company) state[1],
				(ProjectBase) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
