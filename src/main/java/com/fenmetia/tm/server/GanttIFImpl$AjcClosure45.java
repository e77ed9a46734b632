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
public class GanttIFImpl$AjcClosure45 extends AroundClosure {

	public GanttIFImpl$AjcClosure45(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot 0 is the receiver; the two CtuDate values in slots 4 and 5 keep their order, so
		// swapping them would swap the dates the body receives.
		GanttIFImpl.rescheduleForGanttModelWithNewStatusDate_aroundBody44((GanttIFImpl) state[0], (Company) state[1],
				(User) state[2], (Project) state[3], (CtuDate) state[4], (CtuDate) state[5], (JoinPoint) state[6]);
		return null;
	}
}
