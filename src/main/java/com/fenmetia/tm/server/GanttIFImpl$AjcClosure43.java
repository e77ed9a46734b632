/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body taking a Company, a User, a
 * Project and two CtuDate values, read from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around closure that runs the original body of rescheduleForGanttModelWithNewStatusDate.
public class GanttIFImpl$AjcClosure43 extends AroundClosure {

	public GanttIFImpl$AjcClosure43(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0], while state slots 1 to 5 give the Company, User,
		// Project and the two dates in that order.
		GanttIFImpl.rescheduleForGanttModelWithNewStatusDate_aroundBody42((GanttIFImpl) args[0], (Company) state[1],
				(User) state[2], (Project) state[3], (CtuDate) state[4], (CtuDate) state[5], (JoinPoint) state[6]);
		return null;
	}
}
