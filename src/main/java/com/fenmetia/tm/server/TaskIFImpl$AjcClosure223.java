/*
 * AspectJ around closure that proceeds into TaskIFImpl.getTaskBase_aroundBody222 and returns
 * whatever that body returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure223 extends AroundClosure{

	public TaskIFImpl$AjcClosure223(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 are both TaskIFImpl, slots 2 and 3 are ints and slot 4 is the JoinPoint.
		// The result goes back with no Conversions call.
		return TaskIFImpl.getTaskBase_aroundBody222((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.tm.server.TaskIFImpl) state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]),(org.aspectj.lang.JoinPoint) state[4]);
	}
}
