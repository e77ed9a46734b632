/*
 * AspectJ around closure that proceeds into TaskIFImpl.updateHasTaskFlag_aroundBody20 and returns
 * null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure21 extends AroundClosure{

	public TaskIFImpl$AjcClosure21(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 are both cast to TaskIFImpl, slots 2 to 5 are ints unwrapped by
		// Conversions.intValue, slot 6 is a Boolean unwrapped by Conversions.booleanValue, and
		// slot 7 is the JoinPoint.
		TaskIFImpl.updateHasTaskFlag_aroundBody20((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.tm.server.TaskIFImpl) state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), org.aspectj.runtime.internal.Conversions.intValue(state[5]), org.aspectj.runtime.internal.Conversions.booleanValue(state[6]),(org.aspectj.lang.JoinPoint) state[7]);
		return null;
	}
}
