/*
 * Runs doUpdateProject_aroundBody26 on proceed, taking the target and arguments entirely from
 * stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure27 extends AroundClosure {

	public ProjectIFImpl$AjcClosure27(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slot 0 is the target. Slots 1 to 4 must hold User, Company, Project and FormSetting in
		// that order, or the casts throw ClassCastException.
		ProjectIFImpl.doUpdateProject_aroundBody26((ProjectIFImpl) state[0],
                (User) state[1], (Company) state[2], (Project) state[3],
                (FormSetting) state[4],
                (org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
