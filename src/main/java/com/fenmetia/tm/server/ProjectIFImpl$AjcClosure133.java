/*
 * Resumes filterByTopicFilter_aroundBody132 with every value read from the captured state, and
 * passes its return value straight back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure133 extends AroundClosure {
	public ProjectIFImpl$AjcClosure133(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The slot order is instance, company, user, project base, filter, list, join point; this
		// closure uses state[0] rather than run's args.
		return ProjectIFImpl.filterByTopicFilter_aroundBody132((ProjectIFImpl) state[0], (Company) state[1],
				(User) state[2], (ProjectBase) state[3], (ProjFilter) state[4], (List) state[5], (JoinPoint) state[6]);
	}
}
