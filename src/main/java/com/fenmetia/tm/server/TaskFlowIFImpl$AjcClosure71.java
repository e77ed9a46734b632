/*
 * Lets around advice proceed into createStateTransitionCond_aroundBody70, rebuilding its eleven
 * int and String arguments from the stored state array and boxing the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure71 extends
		AroundClosure {

	public TaskFlowIFImpl$AjcClosure71(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The target comes from args[0] passed to run; state slots 1 to 11 hold the arguments and
		// slot 12 the JoinPoint.
		return Conversions.intObject(TaskFlowIFImpl.createStateTransitionCond_aroundBody70(
				(TaskFlowIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (String) state[4],
				Conversions.intValue(state[5]),
				Conversions.intValue(state[6]), (String) state[7],
				(String) state[8], (String) state[9],
				Conversions.intValue(state[10]), (String) state[11],
				(JoinPoint) state[12]));
	}
}
