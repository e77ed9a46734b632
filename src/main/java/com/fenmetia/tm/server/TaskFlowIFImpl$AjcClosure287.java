/*
 * Wraps a call to TaskFlowIFImpl.createTransitionByTransList_aroundBody286 as an AspectJ
 * AroundClosure, so around advice can run it later using the argument values held in the closure's
 * state array.
 */
package com.fenmetia.tm.server;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure287 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure287(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		TaskFlowIFImpl.createTransitionByTransList_aroundBody286(((TaskFlowIFImpl)state[0]), (((TaskFlowIFImpl)state[1])), (((Map)state[2])), (((List)state[3])), (((Map)state[4])), (Conversions.intValue(state[5])), (Conversions.intValue(state[6])), (Conversions.intValue(state[7])), (((JoinPoint)state[8])));
		// The target method returns nothing, so run always yields null.
		return null;
	}
}
