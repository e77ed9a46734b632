/*
 * Runs enableCostManagementModule_aroundBody166 on proceed, pairing the run arguments with the
 * stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.HttpLanguage;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure167 extends AroundClosure {

	public ProjectIFImpl$AjcClosure167(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The target is args[0]. State slots 1 and 2 are unboxed to int, slot 3 is the
		// HttpLanguage and slot 4 is the JoinPoint.
		ProjectIFImpl.enableCostManagementModule_aroundBody166(
				(ProjectIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (HttpLanguage) state[3],
				(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
