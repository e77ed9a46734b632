/*
 * AspectJ around closure that proceeds into
 * TaskIFImpl.copyScheduleDraftToFormalTask_draft2LatestFundamental_aroundBody192 and returns its
 * int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure193 extends AroundClosure{

	public TaskIFImpl$AjcClosure193(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The five slots are read in order as TaskIFImpl, Company, ProjectBase, ScheduleDraft and
		// JoinPoint. The int result is boxed by Conversions.intObject.
		return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.copyScheduleDraftToFormalTask_draft2LatestFundamental_aroundBody192((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.tm.data.Company) state[1], (com.fenmetia.tm.data.ProjectBase) state[2], (com.fenmetia.tm.data.ScheduleDraft) state[3],(org.aspectj.lang.JoinPoint) state[4]));
	}
}
