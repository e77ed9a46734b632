/*
 * Runs updateProjResource_aroundBody174 on proceed, reading the target and all arguments from
 * stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.User;

import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure175 extends AroundClosure {

	public ProjectIFImpl$AjcClosure175(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slot 0 is the target. The order is FormSetting, ProjTeam, User, Company, then the
		// JoinPoint, and it must match the order in which state was filled.
		ProjectIFImpl.updateProjResource_aroundBody174(
				(ProjectIFImpl) state[0], (FormSetting) state[1],
				(ProjTeam) state[2], (User) state[3], (Company) state[4],
				(org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
