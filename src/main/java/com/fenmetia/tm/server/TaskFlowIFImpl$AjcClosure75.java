/*
 * Lets around advice proceed into updateStateDefaultTransition_aroundBody74, unpacking its
 * arguments from the stored state array and passing no result back.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure75 extends
		AroundClosure {

	public TaskFlowIFImpl$AjcClosure75(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		TaskFlowIFImpl.updateStateDefaultTransition_aroundBody74((TaskFlowIFImpl) args[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (String) state[4],
				Conversions.intValue(state[5]), (JoinPoint) state[6]);
		// run must return an Object, so null follows the call; the target came from args[0] rather
		// than from state.
		return null;
	}
}
