/*
 * AspectJ around closure that proceeds into
 * TaskIFImpl.copyScheduleDraftToFormalTask_draft2LatestFundamental_aroundBody186 and hands back
 * its int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure187 extends AroundClosure{

	public TaskIFImpl$AjcClosure187(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 are both cast to TaskIFImpl, then Company, ProjectBase, ScheduleDraft and
		// the JoinPoint at 5. Conversions.intObject boxes the int so it fits run's Object return.
		return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.copyScheduleDraftToFormalTask_draft2LatestFundamental_aroundBody186((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.tm.server.TaskIFImpl) state[1], (com.fenmetia.tm.data.Company) state[2], (com.fenmetia.tm.data.ProjectBase) state[3], (com.fenmetia.tm.data.ScheduleDraft) state[4],(org.aspectj.lang.JoinPoint) state[5]));
	}
}
