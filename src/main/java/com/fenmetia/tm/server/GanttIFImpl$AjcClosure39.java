/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body taking a Company, a Project, a
 * raw List, a raw Map and a CtuDate.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around closure that runs the original body of rescheduleForGanttModel.
public class GanttIFImpl$AjcClosure39 extends AroundClosure {

	public GanttIFImpl$AjcClosure39(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is taken from args[0] and state[0] is not read; state slots 1 to 5 are cast
		// to the parameter types and slot 6 is the JoinPoint.
		GanttIFImpl.rescheduleForGanttModel_aroundBody38((GanttIFImpl) args[0], (Company) state[1], (Project) state[2],
				(List) state[3], (Map) state[4], (CtuDate) state[5], (JoinPoint) state[6]);
		return null;
	}
}
