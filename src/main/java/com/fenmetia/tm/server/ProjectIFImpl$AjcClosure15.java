/*
 * Runs updateProject_aroundBody14 when an AspectJ around advice proceeds, unpacking the call's
 * arguments from the closure's stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure15 extends AroundClosure {

	public ProjectIFImpl$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The ProjectIFImpl target comes from args[0] given to run, while the User, Company,
		// Project, FormSetting and JoinPoint come from state slots 1 to 5.
		ProjectIFImpl.updateProject_aroundBody14((ProjectIFImpl) args[0],
				(User) state[1], (Company) state[2], (Project) state[3],
				(FormSetting) state[4], (org.aspectj.lang.JoinPoint) state[5]);
		// run always returns null to the caller of proceed.
		return null;
	}
}
