/*
 * Lets around advice proceed into createStateTransition_aroundBody68, unpacking every argument,
 * including the target, from the stored state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure69 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure69(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 1 to 4 unbox to int, 5 to 7 are Strings and 8 is the JoinPoint; the int result is
		// boxed back.
		return Conversions.intObject(TaskFlowIFImpl.createStateTransition_aroundBody68((TaskFlowIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				Conversions.intValue(state[4]), (String) state[5],
				(String) state[6], (String) state[7], (JoinPoint) state[8]));
	}
}
