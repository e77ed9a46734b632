/*
 * Lets around advice proceed into createStateCondDef_aroundBody82, reading the target, six int
 * arguments and the JoinPoint from the stored state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure83 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure83(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The int result is boxed back because run returns an Object.
		return Conversions.intObject(TaskFlowIFImpl.createStateCondDef_aroundBody82((TaskFlowIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				Conversions.intValue(state[4]),
				Conversions.intValue(state[5]),
				Conversions.intValue(state[6]), (JoinPoint) state[7]));
	}
}
