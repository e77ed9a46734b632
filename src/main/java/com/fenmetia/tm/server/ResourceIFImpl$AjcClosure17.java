/*
 * Carries a skill-level deletion's arguments so an around advice can resume it through
 * ResourceIFImpl.deleteSkillLevel_aroundBody16, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure17 extends AroundClosure {
	public ResourceIFImpl$AjcClosure17(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from run's args[0], while FormSetting, Company, User and JoinPoint
		// come from state slots 1 to 4.
		ResourceIFImpl.
				 deleteSkillLevel_aroundBody16((ResourceIFImpl)args [0],
				 (FormSetting)state [1], (Company)state [2], (User)state [3],
				 (JoinPoint)state [4]);
		return null;
	}
}
