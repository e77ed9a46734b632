/*
 * Lets around advice proceed into loadAllProjProcessStateTranCondSetting_aroundBody98, reading the
 * target, three int arguments and the JoinPoint from the stored state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure99
		extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure99(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 1 to 3 unbox to int in the body method's parameter order.
		return TaskFlowIFImpl.loadAllProjProcessStateTranCondSetting_aroundBody98(
				(TaskFlowIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}
}
