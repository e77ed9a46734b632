/*
 * Runs doUpdateProject_aroundBody12 with two ProjectIFImpl values, a user, a company, a project
 * and a form setting, all taken from the captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure13 extends AroundClosure {
	public ProjectIFImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The join point sits in slot 6; run's own args are not read, and null is returned.
		ProjectIFImpl.doUpdateProject_aroundBody12((ProjectIFImpl) state[0], (ProjectIFImpl) state[1], (User) state[2],
				(Company) state[3], (Project) state[4], (FormSetting) state[5], (JoinPoint) state[6]);
		return null;
	}
}
