package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure185 extends AroundClosure{

	public TaskIFImpl$AjcClosure185(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slot 0 is the TaskIFImpl instance, slots 1 to 3 are unboxed to int and slot 4 is
		// the JoinPoint. A slot of the wrong type throws ClassCastException here.
		TaskIFImpl.archiveScheduleDraft_aroundBody184((TaskIFImpl) state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]),(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
