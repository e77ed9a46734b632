/*
 * Replays a stored TaskFlowIFImpl.createTaskflowLog_aroundBody300 call for AspectJ around advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure301 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure301(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Unlike the closures for bodies 292 and 294, slot 1 holds a second TaskFlowIFImpl. This
		// shifts the five int values to slots 2 to 6 and the JoinPoint to slot 7.
		TaskFlowIFImpl.createTaskflowLog_aroundBody300(((TaskFlowIFImpl)state[0]), (((TaskFlowIFImpl)state[1])), (Conversions.intValue(state[2])), (Conversions.intValue(state[3])), (Conversions.intValue(state[4])), (Conversions.intValue(state[5])), (Conversions.intValue(state[6])), (((JoinPoint)state[7])));
		return null;
	}
}
