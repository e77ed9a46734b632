/*
 * AspectJ around closure that, when advice proceeds, runs
 * TaskIFImpl.createScheduleActivity_aroundBody180 with the values held in its state array and
 * discards the result.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure181 extends AroundClosure{

	public TaskIFImpl$AjcClosure181(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The state holds ten slots: 0 is the TaskIFImpl instance, 1 to 7 are boxed ints unwrapped
		// by Conversions.intValue, 8 is a String and 9 is the JoinPoint.
		TaskIFImpl.createScheduleActivity_aroundBody180((com.fenmetia.tm.server.TaskIFImpl) state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), org.aspectj.runtime.internal.Conversions.intValue(state[5]), org.aspectj.runtime.internal.Conversions.intValue(state[6]), org.aspectj.runtime.internal.Conversions.intValue(state[7]), (java.lang.String) state[8],(org.aspectj.lang.JoinPoint) state[9]);
		return null;
	}
}
