/*
 * Runs updateProject_aroundBody16 when an AspectJ around advice proceeds, with every argument read
 * from stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure17 extends AroundClosure {

	public ProjectIFImpl$AjcClosure17(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slot 0 is the target, followed by User, Company, Project and FormSetting, and the
		// JoinPoint in slot 5. A casting mismatch here throws ClassCastException.
		ProjectIFImpl.updateProject_aroundBody16((ProjectIFImpl) state[0],
				(User) state[1], (Company) state[2], (Project) state[3],
				(FormSetting) state[4], (org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
