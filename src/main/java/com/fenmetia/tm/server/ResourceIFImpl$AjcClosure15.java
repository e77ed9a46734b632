/*
 * Carries the captured arguments of a skill-level update so an around advice can proceed, passing
 * them to ResourceIFImpl.updateSkillLevel_aroundBody14 and returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure15 extends AroundClosure {
	public ResourceIFImpl$AjcClosure15(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// All five values come from the constructor's state array: receiver, FormSetting, Company,
		// User, then JoinPoint in slot 4; run's args are ignored.
		ResourceIFImpl.
				 updateSkillLevel_aroundBody14((ResourceIFImpl)state [0],
				 (FormSetting)state [1], (Company)state [2], (User)state [3],
				 (JoinPoint)state [4]);
		return null;
	}
}
