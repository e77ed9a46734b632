/*
 * AspectJ around closure that proceeds into TaskIFImpl.updateContainsTaskFlag_aroundBody18 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure19 extends AroundClosure{

	public TaskIFImpl$AjcClosure19(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 are TaskIFImpl, slot 2 a boxed int, slot 3 a Boolean unwrapped by
		// Conversions.booleanValue, and slot 4 the JoinPoint.
		TaskIFImpl.updateContainsTaskFlag_aroundBody18((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.tm.server.TaskIFImpl) state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.booleanValue(state[3]),(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
