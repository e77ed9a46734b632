/*
 * Resumes filterByTaskFilter_aroundBody138 using the array stored at construction for every
 * argument, and hands back its result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure139 extends AroundClosure {
	public ProjectIFImpl$AjcClosure139(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The order is instance, company, user, project base, boxed int, filter and raw List, then
		// the join point in slot 7.
		return ProjectIFImpl.filterByTaskFilter_aroundBody138((ProjectIFImpl) state[0], (Company) state[1],
				(User) state[2], (ProjectBase) state[3], Conversions.intValue(state[4]), (ProjFilter) state[5],
				(List) state[6], (JoinPoint) state[7]);
	}
}
