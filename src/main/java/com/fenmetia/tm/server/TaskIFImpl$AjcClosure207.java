/*
 * AspectJ around closure that proceeds into TaskIFImpl.updateTaskFromWebService_aroundBody206 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure207 extends AroundClosure{

	public TaskIFImpl$AjcClosure207(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slot 1 is a boxed int, slot 2 a Project, slot 3 a TaskBase, slot 4 a
		// RuleParameter, slot 5 a String and slot 6 the JoinPoint.
		TaskIFImpl.updateTaskFromWebService_aroundBody206((com.fenmetia.tm.server.TaskIFImpl) args[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), (com.fenmetia.tm.data.Project) state[2], (com.fenmetia.tm.data.TaskBase) state[3], (com.fenmetia.tm.data.RuleParameter) state[4], (java.lang.String) state[5],(org.aspectj.lang.JoinPoint) state[6]);
		return null;
	}
}
