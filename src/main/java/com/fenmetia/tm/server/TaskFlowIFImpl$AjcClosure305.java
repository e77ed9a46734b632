/*
 * Replays a stored TaskFlowIFImpl.deleteStateInstanceEmailRules_aroundBody304 call for AspectJ
 * around advice. The target is void, so run yields null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.StateInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure305 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure305(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slots 0 and 1 are both cast to TaskFlowIFImpl, followed by the StateInstance and the
		// JoinPoint.
		TaskFlowIFImpl.deleteStateInstanceEmailRules_aroundBody304(((TaskFlowIFImpl)state[0]), (((TaskFlowIFImpl)state[1])), (((StateInstance)state[2])), (((JoinPoint)state[3])));
		return null;
	}
}
