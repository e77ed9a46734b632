/*
 * AspectJ around closure that proceeds into TaskIFImpl.getTaskBase_aroundBody224 and returns
 * whatever that body returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure225 extends AroundClosure{

	public TaskIFImpl$AjcClosure225(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The five slots are read as TaskIFImpl, TaskIFImpl, int, int and JoinPoint. The body's
		// result goes back unchanged, with no Conversions wrapping.
		return TaskIFImpl.getTaskBase_aroundBody224((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.tm.server.TaskIFImpl) state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]),(org.aspectj.lang.JoinPoint) state[4]);
	}
}
