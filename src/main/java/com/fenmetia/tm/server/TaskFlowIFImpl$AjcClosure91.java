/*
 * Lets around advice proceed into loadStateTransitionCondType_aroundBody90, reading the target,
 * three int arguments and the JoinPoint from the stored state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure91 extends
		AroundClosure {

	public TaskFlowIFImpl$AjcClosure91(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The body's result is returned as it is, without boxing.
		return TaskFlowIFImpl.loadStateTransitionCondType_aroundBody90(
				(TaskFlowIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}
}
