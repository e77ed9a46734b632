/*
 * AroundClosure letting around advice on toNewProject proceed into toNewProject_aroundBody32 and
 * return its int result boxed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure33 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure33(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Every argument comes from state, with state[0] as the instance and args ignored; the int
		// result is boxed by Conversions.intObject so proceed can return it as an Object.
		return Conversions.intObject(ProjTemplateIFImpl.toNewProject_aroundBody32((ProjTemplateIFImpl)state[0], (User)state[1], (Company)state[2], Conversions.intValue(state[3]), (FormSetting)state[4], (JoinPoint)state[5]));
	}
}
