/*
 * Replays a stored TaskFlowIFImpl.createTaskflowLog_aroundBody292 call for AspectJ around advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure293 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure293(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slot 0 is read from the args passed to run, so the caller decides which instance is
		// used. Slots 1 to 5 are unboxed to int, so they must hold numbers.
		TaskFlowIFImpl.createTaskflowLog_aroundBody292(((TaskFlowIFImpl)args[0]), (Conversions.intValue(state[1])), (Conversions.intValue(state[2])), (Conversions.intValue(state[3])), (Conversions.intValue(state[4])), (Conversions.intValue(state[5])), (((JoinPoint)state[6])));
		return null;
	}
}
