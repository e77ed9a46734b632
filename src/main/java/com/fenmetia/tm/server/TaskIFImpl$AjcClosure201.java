/*
 * AspectJ around closure that proceeds into TaskIFImpl.createSCLog_aroundBody200 and gives its int
 * result back as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure201 extends AroundClosure{

	public TaskIFImpl$AjcClosure201(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// All ten slots come from state: 0 is the TaskIFImpl instance, 1 to 5 are ints, 6 to 8 are
		// Strings and 9 is the JoinPoint. The result is boxed so it can leave run as an Object.
		return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.createSCLog_aroundBody200((com.fenmetia.tm.server.TaskIFImpl) state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), org.aspectj.runtime.internal.Conversions.intValue(state[5]), (java.lang.String) state[6], (java.lang.String) state[7], (java.lang.String) state[8],(org.aspectj.lang.JoinPoint) state[9]));
	}
}
