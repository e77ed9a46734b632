/*
 * Runs updateToNeedScheduled_aroundBody176 on proceed from a three-slot state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure177 extends AroundClosure {

	public ProjectIFImpl$AjcClosure177(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The target is args[0] of run rather than state[0]. The int is unboxed from slot 1.
		ProjectIFImpl.updateToNeedScheduled_aroundBody176(
				(ProjectIFImpl) args[0], Conversions.intValue(state[1]),
				(org.aspectj.lang.JoinPoint) state[2]);
		return null;
	}
}
