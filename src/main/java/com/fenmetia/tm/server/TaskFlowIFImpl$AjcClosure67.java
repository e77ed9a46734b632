/*
 * Lets around advice proceed into createStateTransition_aroundBody66, unpacking the captured
 * arguments from the stored state array and boxing the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure67 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure67(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The target comes from args[0] given to run, while slots 1 to 8 come from state.
		return Conversions.intObject(TaskFlowIFImpl.createStateTransition_aroundBody66((TaskFlowIFImpl) args[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				Conversions.intValue(state[4]), (String) state[5],
				(String) state[6], (String) state[7], (JoinPoint) state[8]));
	}
}
