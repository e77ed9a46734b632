/*
 * AspectJ around closure that proceeds into
 * TaskIFImpl.copyScheduleDraftToFormalTask_draft2LatestFundamental_aroundBody190 and returns its
 * int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure191 extends AroundClosure{

	public TaskIFImpl$AjcClosure191(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slots 1 to 3 are Company, ProjectBase and ScheduleDraft, and slot 4 is the
		// JoinPoint. Conversions.intObject turns the int into an Integer for the Object return.
		return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.copyScheduleDraftToFormalTask_draft2LatestFundamental_aroundBody190((com.fenmetia.tm.server.TaskIFImpl) args[0], (com.fenmetia.tm.data.Company) state[1], (com.fenmetia.tm.data.ProjectBase) state[2], (com.fenmetia.tm.data.ScheduleDraft) state[3],(org.aspectj.lang.JoinPoint) state[4]));
	}
}
