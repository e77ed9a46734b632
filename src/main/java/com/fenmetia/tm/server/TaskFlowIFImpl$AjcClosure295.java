/*
 * Replays a stored TaskFlowIFImpl.createTaskflowLog_aroundBody294 call for AspectJ around advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure295 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure295(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// All values, including the instance, come from stored state. Slots 1 to 5 are unboxed to
		// int, so they must hold numbers.
		TaskFlowIFImpl.createTaskflowLog_aroundBody294(((TaskFlowIFImpl)state[0]), (Conversions.intValue(state[1])), (Conversions.intValue(state[2])), (Conversions.intValue(state[3])), (Conversions.intValue(state[4])), (Conversions.intValue(state[5])), (((JoinPoint)state[6])));
		return null;
	}
}
