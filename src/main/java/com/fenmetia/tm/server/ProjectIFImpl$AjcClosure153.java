/*
 * Runs activeTaskAccessRestriction_aroundBody152 on proceed, rebuilding its typed arguments from
 * the stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Project;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure153 extends AroundClosure {

	/**
	 * The array passed here becomes the state read by run, so its slot order must match the casts
	 * below.
	 */
	public ProjectIFImpl$AjcClosure153(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The target is args[0] from run, then the Project, an int unboxed from slot 2, the
		// resource bundle and the JoinPoint.
		ProjectIFImpl.activeTaskAccessRestriction_aroundBody152(
				(ProjectIFImpl) args[0], (Project) state[1],
				Conversions.intValue(state[2]), (CtuResourceBundle) state[3],
				(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
