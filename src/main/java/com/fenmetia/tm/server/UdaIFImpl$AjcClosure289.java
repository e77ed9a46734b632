/*
 * Resumes an updateTopicBIAs call. The target comes from args[0]; Company, User, Project,
 * FormSetting and JoinPoint are cast from state slots 1 to 5 in that order.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure289 extends AroundClosure {

	public UdaIFImpl$AjcClosure289( Object[] args ) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		// State slot 0 is not consulted, so args must carry the UdaIFImpl first, or the access or
		// cast throws.
		Object[] state = super.state;
		// the target instance is taken from the proceed arguments
		UdaIFImpl.updateTopicBIAs_aroundBody288(
				(UdaIFImpl) args[0],
				(Company)state[1],
				(User)state[2],
				(Project)state[3],
				(FormSetting)state[4],
				(JoinPoint)state[5]);
		return ret;
	}

}
