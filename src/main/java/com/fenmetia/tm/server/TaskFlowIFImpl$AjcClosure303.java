/*
 * Replays a stored TaskFlowIFImpl.createTaskflowLog_aroundBody302 call for AspectJ around advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure303 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure303(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slots 0 and 1 are both cast to TaskFlowIFImpl, slots 2 to 6 must hold numbers and slot 7
		// holds the JoinPoint. The target is void, so run yields null.
		TaskFlowIFImpl.createTaskflowLog_aroundBody302(((TaskFlowIFImpl)state[0]), (((TaskFlowIFImpl)state[1])), (Conversions.intValue(state[2])), (Conversions.intValue(state[3])), (Conversions.intValue(state[4])), (Conversions.intValue(state[5])), (Conversions.intValue(state[6])), (((JoinPoint)state[7])));
		return null;
	}
}
