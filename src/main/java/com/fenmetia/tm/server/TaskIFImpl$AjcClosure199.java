/*
 * AspectJ around closure that proceeds into TaskIFImpl.createSCLog_aroundBody198 and gives its int
 * result back as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure199 extends AroundClosure{

	public TaskIFImpl$AjcClosure199(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slots 1 to 5 are boxed ints, 6 to 8 are Strings and 9 is the JoinPoint, so the
		// array needs ten entries. Conversions.intObject boxes the int result, because run returns
		// Object.
		return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.createSCLog_aroundBody198((com.fenmetia.tm.server.TaskIFImpl) args[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), org.aspectj.runtime.internal.Conversions.intValue(state[5]), (java.lang.String) state[6], (java.lang.String) state[7], (java.lang.String) state[8],(org.aspectj.lang.JoinPoint) state[9]));
	}
}
