/*
 * AspectJ around closure that proceeds into TaskIFImpl.batchChangeTaskOwner_aroundBody210 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure211 extends AroundClosure{

	public TaskIFImpl$AjcClosure211(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slot 1 is a Company, slot 2 a raw java.util.List and slot 3 the JoinPoint.
		TaskIFImpl.batchChangeTaskOwner_aroundBody210((com.fenmetia.tm.server.TaskIFImpl) args[0], (com.fenmetia.tm.data.Company) state[1], (java.util.List) state[2],(org.aspectj.lang.JoinPoint) state[3]);
		return null;
	}
}
