/*
 * Carries a skill-level deletion's arguments so an around advice can resume it through
 * ResourceIFImpl.deleteSkillLevel_aroundBody18, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure19 extends AroundClosure {
	public ResourceIFImpl$AjcClosure19(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// All values come from captured state: receiver, FormSetting, Company, User, then
		// JoinPoint in slot 4.
		ResourceIFImpl.
				 deleteSkillLevel_aroundBody18((ResourceIFImpl)state [0],
				 (FormSetting)state [1], (Company)state [2], (User)state [3],
				 (JoinPoint)state [4]);
		return null;
	}
}
