/*
 * Replays a stored TaskFlowIFImpl.resetTaskFlow_aroundBody324 call for AspectJ around advice. The
 * target is void, so run yields null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure325 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure325(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slot 0 comes from the args given to run. Slot 2 unboxes to int and slot 4 passes as a
		// plain Object.
		TaskFlowIFImpl.resetTaskFlow_aroundBody324(((TaskFlowIFImpl)args[0]), (((Company)state[1])), (Conversions.intValue(state[2])), (((Project)state[3])), (state[4]), (((StateInstance)state[5])), (((JoinPoint)state[6])));
		return null;
	}
}
