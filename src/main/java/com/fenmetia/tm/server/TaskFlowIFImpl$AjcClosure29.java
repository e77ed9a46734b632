/*
 * Replays a stored TaskFlowIFImpl.createStateDef_aroundBody28 call for AspectJ around advice,
 * boxing its int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure29 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure29(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slots 0 and 1 are both cast to TaskFlowIFImpl and slot 20 to JoinPoint. Slots 2, 3, 6,
		// 7, 8 and 19 must hold numbers and the rest Strings, all in the target's parameter order.
		return Conversions.intObject(TaskFlowIFImpl.createStateDef_aroundBody28(((TaskFlowIFImpl)state[0]), (((TaskFlowIFImpl)state[1])), (Conversions.intValue(state[2])), (Conversions.intValue(state[3])), (((String)state[4])), (((String)state[5])), (Conversions.intValue(state[6])), (Conversions.intValue(state[7])), (Conversions.intValue(state[8])), (((String)state[9])), (((String)state[10])), (((String)state[11])), (((String)state[12])), (((String)state[13])), (((String)state[14])), (((String)state[15])), (((String)state[16])), (((String)state[17])), (((String)state[18])), (Conversions.intValue(state[19])), (((JoinPoint)state[20]))));
	}
}
