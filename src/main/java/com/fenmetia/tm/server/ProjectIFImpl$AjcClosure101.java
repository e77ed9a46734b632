/*
 * Replays updateProjProcess_aroundBody100 from the state array given to the constructor, so that
 * around advice can resume the update through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure101 extends AroundClosure {
	public ProjectIFImpl$AjcClosure101(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Every argument, the instance included, comes from state slots 0 to 5; run's own args are
		// not read, and run returns null afterwards.
		ProjectIFImpl.updateProjProcess_aroundBody100((ProjectIFImpl) state[0], (Company) state[1],
				(FormSetting) state[2], (User) state[3], (Project) state[4], (JoinPoint) state[5]);
		return null;
	}
}
