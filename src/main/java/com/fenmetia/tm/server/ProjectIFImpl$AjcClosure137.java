/*
 * Calls filterByTaskFilter_aroundBody136 and returns its result unchanged; the instance comes from
 * run's args, and the company, user, project base, an int, a filter and a list come from the
 * captured state.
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

public class ProjectIFImpl$AjcClosure137 extends AroundClosure {
	public ProjectIFImpl$AjcClosure137(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions unboxes state[4], while state[0] is left unread because args[0] takes its
		// place.
		return ProjectIFImpl.filterByTaskFilter_aroundBody136((ProjectIFImpl) args[0], (Company) state[1],
				(User) state[2], (ProjectBase) state[3], Conversions.intValue(state[4]), (ProjFilter) state[5],
				(List) state[6], (JoinPoint) state[7]);
	}
}
