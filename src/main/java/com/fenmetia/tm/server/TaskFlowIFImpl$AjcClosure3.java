/*
 * Replays a stored TaskFlowIFImpl.createToDo_aroundBody2 call for AspectJ around advice,
 * rebuilding typed arguments from the state array and boxing the int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure3 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure3(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slots 2 to 7 and 10 are unboxed to int, slots 8 and 9 are cast to String, and slot 11 to
		// JoinPoint.
		return Conversions.intObject(TaskFlowIFImpl.createToDo_aroundBody2(((TaskFlowIFImpl)state[0]), (((Company)state[1])), (Conversions.intValue(state[2])), (Conversions.intValue(state[3])), (Conversions.intValue(state[4])), (Conversions.intValue(state[5])), (Conversions.intValue(state[6])), (Conversions.intValue(state[7])), (((String)state[8])), (((String)state[9])), (Conversions.intValue(state[10])), (((JoinPoint)state[11]))));
	}
}
