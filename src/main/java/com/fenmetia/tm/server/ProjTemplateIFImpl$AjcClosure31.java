/*
 * AroundClosure letting around advice on toNewProject proceed into toNewProject_aroundBody30 and
 * return its int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure31 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure31(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The int from the body is boxed with Conversions.intObject because run must return an
		// Object; the instance is args[0], and state slots 1 to 5 give User, Company, an unboxed
		// int, FormSetting and JoinPoint.
		return Conversions.intObject(ProjTemplateIFImpl.toNewProject_aroundBody30((ProjTemplateIFImpl)args[0], (User)state[1], (Company)state[2], Conversions.intValue(state[3]), (FormSetting)state[4], (JoinPoint)state[5]));
	}
}
