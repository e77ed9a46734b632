/*
 * Runs activeTaskAccessRestriction_aroundBody22 on proceed, taking all arguments from stored
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Project;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure23 extends AroundClosure {

	public ProjectIFImpl$AjcClosure23(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slots 0 and 1 are both cast to ProjectIFImpl. Then come the Project, one int unboxed
		// from slot 3, the bundle in slot 4 and the JoinPoint in slot 5.
		ProjectIFImpl.activeTaskAccessRestriction_aroundBody22((ProjectIFImpl) state[0],
				(ProjectIFImpl) state[1], (Project) state[2],
				Conversions.intValue(state[3]), (CtuResourceBundle) state[4],
				(org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
