/*
 * Resumes an updateTopicBIAs call from saved state alone. Slots 0 to 5 are cast to the target,
 * Company, User, Project, FormSetting and JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure291 extends AroundClosure {

	public UdaIFImpl$AjcClosure291(Object[] args) {
		super(args);
	}

	/**
	 * The args array passed to run is ignored, so only the stored state decides the body's inputs;
	 * null is returned.
	 */
	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.updateTopicBIAs_aroundBody290((UdaIFImpl) state[0],
									 (Company)state[1],
									 (User)state[2],
									 (Project)state[3],
									 (FormSetting)state[4],
									 (JoinPoint)state[5]);
		return ret;
	}

}
