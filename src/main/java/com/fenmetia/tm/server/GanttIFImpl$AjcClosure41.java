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
public class GanttIFImpl$AjcClosure41 extends AroundClosure {

	public GanttIFImpl$AjcClosure41(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// All seven values come from state, with the receiver at slot 0; the List and Map are
		// passed as raw types, so their element types are not checked here.
		GanttIFImpl.rescheduleForGanttModel_aroundBody40((GanttIFImpl) state[0], (Company) state[1], (Project) state[2],
				(List) state[3], (Map) state[4], (CtuDate) state[5], (JoinPoint) state[6]);
		return null;
	}
}
