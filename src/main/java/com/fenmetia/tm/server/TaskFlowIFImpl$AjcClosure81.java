/*
 * Lets around advice proceed into createStateCondDef_aroundBody80, unpacking six int arguments
 * from the stored state array and boxing the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure81 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure81(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The target is args[0] from run; state slots 1 to 6 are the ints and slot 7 the
		// JoinPoint.
		return Conversions.intObject(TaskFlowIFImpl.createStateCondDef_aroundBody80((TaskFlowIFImpl) args[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				Conversions.intValue(state[4]),
				Conversions.intValue(state[5]),
				Conversions.intValue(state[6]), (JoinPoint) state[7]));
	}
}
