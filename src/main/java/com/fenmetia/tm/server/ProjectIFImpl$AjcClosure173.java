/*
 * Runs updateProjResource_aroundBody172 on proceed, using the run argument array for the target.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.User;

import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure173 extends AroundClosure {

	public ProjectIFImpl$AjcClosure173(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The target is args[0]. State slots 1 to 4 hold the FormSetting, ProjTeam, User and
		// Company in that order, and slot 5 holds the JoinPoint.
		ProjectIFImpl.updateProjResource_aroundBody172((ProjectIFImpl) args[0],
				(FormSetting) state[1], (ProjTeam) state[2], (User) state[3],
				(Company) state[4], (org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
