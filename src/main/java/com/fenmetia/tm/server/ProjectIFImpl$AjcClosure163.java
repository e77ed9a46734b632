/*
 * Runs activeCostManagementEnableFlag_aroundBody162 on proceed, reading everything from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure163 extends AroundClosure {

	public ProjectIFImpl$AjcClosure163(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// State holds three slots: the target at 0, a boxed int at 1 and the JoinPoint at 2.
		ProjectIFImpl.activeCostManagementEnableFlag_aroundBody162(
				(ProjectIFImpl) state[0], Conversions.intValue(state[1]),
				(org.aspectj.lang.JoinPoint) state[2]);
		return null;
	}
}
