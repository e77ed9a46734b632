/*
 * AspectJ around closure that proceeds into TaskIFImpl.updateHasTaskFlag_aroundBody214 and returns
 * null, since the body yields nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure215 extends AroundClosure{

	public TaskIFImpl$AjcClosure215(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slots 1 to 4 are boxed ints unwrapped by Conversions.intValue, slot 5 is a Boolean
		// unwrapped by Conversions.booleanValue, and slot 6 is the JoinPoint.
		TaskIFImpl.updateHasTaskFlag_aroundBody214((com.fenmetia.tm.server.TaskIFImpl) args[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), org.aspectj.runtime.internal.Conversions.booleanValue(state[5]),(org.aspectj.lang.JoinPoint) state[6]);
		return null;
	}
}
