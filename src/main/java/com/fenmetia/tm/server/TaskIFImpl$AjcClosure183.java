package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure183 extends AroundClosure{

	public TaskIFImpl$AjcClosure183(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 1 to 3 are boxed ints and slot 4 is the JoinPoint, so the caller must build the
		// array in this order or a cast fails.
		TaskIFImpl.archiveScheduleDraft_aroundBody182((com.fenmetia.tm.server.TaskIFImpl) args[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]),(org.aspectj.lang.JoinPoint) state[4]);
		// The body returns nothing, but run must return an Object, so it gives back null.
		return null;
	}
}
