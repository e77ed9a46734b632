/*
 * Holds the captured arguments of an intercepted getTaskBase call so around advice can resume it,
 * passing them on and returning the body's result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure133 extends AroundClosure {

	public TaskIFImpl$AjcClosure133(Object[] state) {
		super(state);
	}

	public Object run(Object[] ajc$args) {
		
                Object[] state = super.state;
		// Slots 2 and 3 are converted back to int through Conversions.
		return TaskIFImpl.getTaskBase_aroundBody132((com.fenmetia.tm.server.TaskIFImpl)state[0],(com.fenmetia.tm.server.TaskIFImpl)state[1],org.aspectj.runtime.internal.Conversions.intValue(state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]),(JoinPoint)state[4]);
	}
}
