/*
 * Runs activeTopicAccessRestriction_aroundBody156 when an around advice proceeds, using the run
 * argument array for the target.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Project;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure157 extends AroundClosure {

	public ProjectIFImpl$AjcClosure157(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The target is args[0]. State slots 2 and 3 hold two boxed ints, unboxed in that order,
		// followed by the bundle in slot 4 and the JoinPoint in slot 5.
		ProjectIFImpl.activeTopicAccessRestriction_aroundBody156(
				(ProjectIFImpl) args[0], (Project) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				(CtuResourceBundle) state[4],
				(org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
