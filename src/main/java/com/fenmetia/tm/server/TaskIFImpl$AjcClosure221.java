/*
 * AspectJ around closure that proceeds into TaskIFImpl.updateContainsTaskFlag_aroundBody220 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure221 extends AroundClosure{

	public TaskIFImpl$AjcClosure221(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The four slots are read in order as TaskIFImpl, int, boolean and JoinPoint. The
		// primitive values are unwrapped from their boxed forms.
		TaskIFImpl.updateContainsTaskFlag_aroundBody220((com.fenmetia.tm.server.TaskIFImpl) state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.booleanValue(state[2]),(org.aspectj.lang.JoinPoint) state[3]);
		return null;
	}
}
