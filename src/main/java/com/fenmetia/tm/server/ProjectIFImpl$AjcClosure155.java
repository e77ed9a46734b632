/*
 * Runs activeTaskAccessRestriction_aroundBody154 on proceed, taking the target and all arguments
 * from the stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Project;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure155 extends AroundClosure {

	public ProjectIFImpl$AjcClosure155(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Unlike a closure reading args[0], slot 0 of state is the ProjectIFImpl target here. Slot
		// 2 is unboxed to int.
		ProjectIFImpl.activeTaskAccessRestriction_aroundBody154(
				(ProjectIFImpl) state[0], (Project) state[1],
				Conversions.intValue(state[2]), (CtuResourceBundle) state[3],
				(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
