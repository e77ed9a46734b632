/*
 * AspectJ around closure that proceeds into TaskIFImpl.updateTaskFromWebService_aroundBody208 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure209 extends AroundClosure{

	public TaskIFImpl$AjcClosure209(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The seven slots are read in order as TaskIFImpl, int, Project, TaskBase, RuleParameter,
		// String and JoinPoint. A mismatched slot type throws ClassCastException.
		TaskIFImpl.updateTaskFromWebService_aroundBody208((com.fenmetia.tm.server.TaskIFImpl) state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), (com.fenmetia.tm.data.Project) state[2], (com.fenmetia.tm.data.TaskBase) state[3], (com.fenmetia.tm.data.RuleParameter) state[4], (java.lang.String) state[5],(org.aspectj.lang.JoinPoint) state[6]);
		return null;
	}
}
