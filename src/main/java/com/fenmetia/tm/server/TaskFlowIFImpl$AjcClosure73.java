/*
 * Lets around advice proceed into createStateTransitionCond_aroundBody72, reading the target and
 * all eleven int and String arguments from the stored state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure73 extends
		AroundClosure {

	public TaskFlowIFImpl$AjcClosure73(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 1 to 11 follow the body method's parameter order and slot 12 is the JoinPoint; the
		// int result is boxed.
		return Conversions.intObject(TaskFlowIFImpl.createStateTransitionCond_aroundBody72(
				(TaskFlowIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (String) state[4],
				Conversions.intValue(state[5]),
				Conversions.intValue(state[6]), (String) state[7],
				(String) state[8], (String) state[9],
				Conversions.intValue(state[10]), (String) state[11],
				(JoinPoint) state[12]));
	}
}
