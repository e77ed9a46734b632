/*
 * AspectJ around closure that proceeds into
 * TaskIFImpl.copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities_aroundBody194
 * and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure195 extends AroundClosure{

	public TaskIFImpl$AjcClosure195(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slot 1 is a Company, slots 2 and 3 are boxed ints unwrapped to int, and slot 4 is
		// the JoinPoint. A reordered array breaks these casts.
		TaskIFImpl.copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities_aroundBody194((com.fenmetia.tm.server.TaskIFImpl) args[0], (com.fenmetia.tm.data.Company) state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]),(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
