/*
 * Resumes an updateTaskBIAs call purely from saved state. It casts slots 0 to 5 to the target,
 * Company, User, Project, FormSetting and JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure295 extends AroundClosure {

	public UdaIFImpl$AjcClosure295(Object[] args) {
		super(args);
	}

	/**
	 * args is never read, and because ret is never assigned, the caller always receives null.
	 */
	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.updateTaskBIAs_aroundBody294((UdaIFImpl) state[0],
									 (Company)state[1],
									 (User)state[2],
									 (Project)state[3],
									 (FormSetting)state[4],
									 (JoinPoint)state[5]);
		return ret;
	}

}
