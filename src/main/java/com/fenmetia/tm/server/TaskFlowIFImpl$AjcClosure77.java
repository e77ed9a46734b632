/*
 * Lets around advice proceed into updateStateDefaultTransition_aroundBody76, reading the target
 * and arguments from the stored state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure77 extends
		AroundClosure {

	public TaskFlowIFImpl$AjcClosure77(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		TaskFlowIFImpl.updateStateDefaultTransition_aroundBody76((TaskFlowIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (String) state[4],
				Conversions.intValue(state[5]), (JoinPoint) state[6]);
		// No value is passed back, so the advice's proceed call receives null here.
		return null;
	}
}
