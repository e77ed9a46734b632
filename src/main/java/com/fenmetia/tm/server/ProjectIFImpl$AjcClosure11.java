/*
 * Runs createProject_aroundBody10 from the captured state and hands its int result back as an
 * object, because run must return Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure11 extends AroundClosure {
	public ProjectIFImpl$AjcClosure11(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions.intObject boxes the int; the instance comes from state[0], followed by user,
		// company, form setting and join point.
		return Conversions.intObject(ProjectIFImpl.createProject_aroundBody10((ProjectIFImpl) state[0], (User) state[1],
				(Company) state[2], (FormSetting) state[3], (JoinPoint) state[4]));
	}
}
