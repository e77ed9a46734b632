/*
 * AspectJ around closure that proceeds into TaskIFImpl.batchChangeTaskOwner_aroundBody212 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure213 extends AroundClosure{

	public TaskIFImpl$AjcClosure213(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The four slots are read in order as TaskIFImpl, Company, raw List and JoinPoint.
		TaskIFImpl.batchChangeTaskOwner_aroundBody212((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.tm.data.Company) state[1], (java.util.List) state[2],(org.aspectj.lang.JoinPoint) state[3]);
		return null;
	}
}
