/*
 * AspectJ around closure that proceeds into
 * TaskIFImpl.copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities_aroundBody188
 * and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure189 extends AroundClosure{

	public TaskIFImpl$AjcClosure189(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The six slots are read as TaskIFImpl, TaskIFImpl, Company, two boxed ints unwrapped by
		// Conversions.intValue, and the JoinPoint last at index 5.
		TaskIFImpl.copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities_aroundBody188((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.tm.server.TaskIFImpl) state[1], (com.fenmetia.tm.data.Company) state[2], org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]),(org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
