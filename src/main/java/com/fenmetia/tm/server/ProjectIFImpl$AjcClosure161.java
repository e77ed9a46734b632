/*
 * Runs activeCostManagementEnableFlag_aroundBody160 on proceed from a three-slot state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure161 extends AroundClosure {

	public ProjectIFImpl$AjcClosure161(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The target is args[0], the single int is unboxed from state slot 1, and slot 2 holds the
		// JoinPoint.
		ProjectIFImpl.activeCostManagementEnableFlag_aroundBody160(
				(ProjectIFImpl) args[0], Conversions.intValue(state[1]),
				(org.aspectj.lang.JoinPoint) state[2]);
		return null;
	}
}
