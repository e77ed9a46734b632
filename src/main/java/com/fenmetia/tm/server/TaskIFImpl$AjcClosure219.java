/*
 * AspectJ around closure that proceeds into TaskIFImpl.updateContainsTaskFlag_aroundBody218 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure219 extends AroundClosure{

	public TaskIFImpl$AjcClosure219(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slot 1 is a boxed int, slot 2 a Boolean unwrapped by Conversions.booleanValue, and
		// slot 3 the JoinPoint.
		TaskIFImpl.updateContainsTaskFlag_aroundBody218((com.fenmetia.tm.server.TaskIFImpl) args[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.booleanValue(state[2]),(org.aspectj.lang.JoinPoint) state[3]);
		return null;
	}
}
