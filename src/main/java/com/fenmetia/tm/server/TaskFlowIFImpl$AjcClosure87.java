/*
 * Lets around advice proceed into createStateCondDef_aroundBody86, reading the target, ten int
 * arguments and the JoinPoint from the stored state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure87 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure87(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 1 to 10 unbox to int in parameter order; the int result is boxed because run
		// returns an Object.
		return Conversions.intObject(TaskFlowIFImpl.createStateCondDef_aroundBody86((TaskFlowIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				Conversions.intValue(state[4]),
				Conversions.intValue(state[5]),
				Conversions.intValue(state[6]),
				Conversions.intValue(state[7]),
				Conversions.intValue(state[8]),
				Conversions.intValue(state[9]),
				Conversions.intValue(state[10]), (JoinPoint) state[11]));
	}
}
