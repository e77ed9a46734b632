/*
 * Runs createMyToDo_aroundBody0 with arguments that the constructor stored as state, so that
 * around advice can carry on with the call later through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure1 extends AroundClosure {
	public ProjectIFImpl$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The instance comes from args[0] passed to run, not from state[0]; state slots 1 to 5
		// supply the rest, with the join point last.
		ProjectIFImpl.createMyToDo_aroundBody0((ProjectIFImpl) args[0], (Company) state[1], (FormSetting) state[2],
				(User) state[3], (CtuResourceBundle) state[4], (JoinPoint) state[5]);
		return null;
	}
}
