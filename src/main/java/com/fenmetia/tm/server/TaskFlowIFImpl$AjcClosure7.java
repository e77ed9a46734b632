/*
 * Lets around advice proceed into createProjSubTeam_aroundBody6, rebuilding its Company, User, int
 * and String arguments from the stored state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure7 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure7(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The target sits in state[0] and the JoinPoint in state[5]; the int result is returned
		// boxed.
		return Conversions.intObject(TaskFlowIFImpl.createProjSubTeam_aroundBody6((TaskFlowIFImpl) state[0],
				(Company) state[1], (User) state[2],
				Conversions.intValue(state[3]), (String) state[4],
				(JoinPoint) state[5]));
	}
}
