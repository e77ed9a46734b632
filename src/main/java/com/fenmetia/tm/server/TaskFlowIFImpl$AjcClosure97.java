/*
 * Lets around advice proceed into loadAllProjProcessStateTranCondSetting_aroundBody96, unpacking
 * three int arguments and returning the body's result as it is.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure97
		extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure97(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The target is args[0] from run, not state[0]; state slot 4 holds the JoinPoint.
		return TaskFlowIFImpl.loadAllProjProcessStateTranCondSetting_aroundBody96(
				(TaskFlowIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}
}
