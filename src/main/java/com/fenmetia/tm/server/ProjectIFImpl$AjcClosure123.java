/*
 * Calls doProjectFilter_aroundBody122 and returns its result directly, taking the instance from
 * run's args and the company, user, flag and three strings from the captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure123 extends AroundClosure {
	public ProjectIFImpl$AjcClosure123(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// args[0] supplies the instance, so state[0] is never read; slot 3 is unboxed to a
		// boolean.
		return ProjectIFImpl.doProjectFilter_aroundBody122((ProjectIFImpl) args[0], (Company) state[1], (User) state[2],
				Conversions.booleanValue(state[3]), (String) state[4], (String) state[5], (String) state[6],
				(JoinPoint) state[7]);
	}
}
