/*
 * AspectJ around closure that proceeds into TaskIFImpl.getTaskBase_aroundBody22 and returns that
 * body's result.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure23 extends AroundClosure{

	public TaskIFImpl$AjcClosure23(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 are both cast to TaskIFImpl, slots 2 and 3 are unboxed ints and slot 4 is
		// the JoinPoint. The result passes through unchanged.
		return TaskIFImpl.getTaskBase_aroundBody22((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.tm.server.TaskIFImpl) state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]),(org.aspectj.lang.JoinPoint) state[4]);
	}
}
