/*
 * Runs activeTopicAccessRestriction_aroundBody158 on proceed, with the target and all arguments
 * drawn from stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Project;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure159 extends AroundClosure {

	public ProjectIFImpl$AjcClosure159(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slot 0 is the target. The two int arguments come from slots 2 and 3, and swapping them
		// would pass the values in the wrong order.
		ProjectIFImpl.activeTopicAccessRestriction_aroundBody158(
				(ProjectIFImpl) state[0], (Project) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				(CtuResourceBundle) state[4],
				(org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
