/*
 * Replays a stored TaskFlowIFImpl.resetToDoOwnerAndToDoOwnerMapping_aroundBody298 call for AspectJ
 * around advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ToDo;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure299 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure299(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slot 5 stays a boxed Integer rather than being unboxed, so a null there reaches the
		// target as null. Slots 0 and 1 are both cast to TaskFlowIFImpl.
		TaskFlowIFImpl.resetToDoOwnerAndToDoOwnerMapping_aroundBody298(((TaskFlowIFImpl)state[0]), (((TaskFlowIFImpl)state[1])), (((Company)state[2])), (((ToDo)state[3])), (((int[])state[4])), (((Integer)state[5])), (((List)state[6])), (((JoinPoint)state[7])));
		return null;
	}
}
