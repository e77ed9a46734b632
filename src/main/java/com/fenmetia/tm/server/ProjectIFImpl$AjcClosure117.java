/*
 * Resumes updateProjCpSetting_aroundBody116 purely from the captured state and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure117 extends AroundClosure {
	public ProjectIFImpl$AjcClosure117(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The slots are instance, two ints, FormSetting and join point; a mismatched object in
		// slot 0 or slot 3 throws ClassCastException.
		ProjectIFImpl.updateProjCpSetting_aroundBody116((ProjectIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
		return null;
	}
}
