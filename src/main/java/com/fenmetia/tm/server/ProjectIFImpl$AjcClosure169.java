/*
 * Runs enableCostManagementModule_aroundBody168 on proceed, taking the target and arguments from
 * stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.HttpLanguage;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure169 extends AroundClosure {

	public ProjectIFImpl$AjcClosure169(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The target is state[0]. The two ints come from slots 1 and 2 in order, followed by the
		// HttpLanguage and the JoinPoint.
		ProjectIFImpl.enableCostManagementModule_aroundBody168(
				(ProjectIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (HttpLanguage) state[3],
				(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
