/*
 * Runs activeTopicAccessRestriction_aroundBody20 when an around advice proceeds, from a seven-slot
 * state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Project;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure21 extends AroundClosure {

	public ProjectIFImpl$AjcClosure21(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slots 0 and 1 are both ProjectIFImpl. They are followed by the Project, two ints unboxed
		// from slots 3 and 4, the bundle and the JoinPoint. run returns null.
		ProjectIFImpl.activeTopicAccessRestriction_aroundBody20((ProjectIFImpl) state[0],
				(ProjectIFImpl) state[1], (Project) state[2],
				Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				(CtuResourceBundle) state[5], (org.aspectj.lang.JoinPoint) state[6]);
		return null;
	}
}
