/*
 * Lets around advice proceed into deleteStateCondDef_aroundBody92, unpacking two int arguments
 * from the stored state array; run then returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure93 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure93(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The target comes from args[0] passed to run.
		TaskFlowIFImpl.deleteStateCondDef_aroundBody92((TaskFlowIFImpl) args[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
