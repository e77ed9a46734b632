/*
 * Lets around advice proceed into deleteProjSubTeamMember_aroundBody8, unpacking its arguments
 * from the stored state array and returning null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure9 extends
		AroundClosure {

	public TaskFlowIFImpl$AjcClosure9(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Both state[0] and state[1] are cast to TaskFlowIFImpl, and state[2] unboxes to int.
		TaskFlowIFImpl.deleteProjSubTeamMember_aroundBody8((TaskFlowIFImpl) state[0],
				(TaskFlowIFImpl) state[1], Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
		return null;
	}
}
