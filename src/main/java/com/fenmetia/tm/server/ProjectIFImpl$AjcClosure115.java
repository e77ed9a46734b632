/*
 * Invokes updateProjCpSetting_aroundBody114 on an instance passed to run, with two ints and a
 * FormSetting from the captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure115 extends AroundClosure {
	public ProjectIFImpl$AjcClosure115(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Because the instance is args[0] rather than state[0], the caller of run chooses which
		// object the update is applied to.
		ProjectIFImpl.updateProjCpSetting_aroundBody114((ProjectIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
		return null;
	}
}
