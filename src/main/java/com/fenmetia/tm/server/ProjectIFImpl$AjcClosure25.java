/*
 * Runs doUpdateProject_aroundBody24 when an around advice proceeds, mixing the run arguments with
 * the stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure25 extends AroundClosure {

	public ProjectIFImpl$AjcClosure25(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The target is args[0] passed to run. The User, Company, Project, FormSetting and
		// JoinPoint come from state slots 1 to 5, so state[0] is not read.
		ProjectIFImpl.doUpdateProject_aroundBody24((ProjectIFImpl) args[0],
                (User) state[1], (Company) state[2], (Project) state[3],
                (FormSetting) state[4],
                (org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
