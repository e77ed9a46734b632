/*
 * AspectJ around closure that proceeds into TaskIFImpl.updateHasTaskFlag_aroundBody216 and returns
 * null, since the body yields nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure217 extends AroundClosure{

	public TaskIFImpl$AjcClosure217(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The seven slots are read as TaskIFImpl, four ints, a boolean and the JoinPoint at index
		// 6. The caller must fill the array in exactly this order.
		TaskIFImpl.updateHasTaskFlag_aroundBody216((com.fenmetia.tm.server.TaskIFImpl) state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), org.aspectj.runtime.internal.Conversions.booleanValue(state[5]),(org.aspectj.lang.JoinPoint) state[6]);
		return null;
	}
}
