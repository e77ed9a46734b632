/*
 * AspectJ around closure that proceeds into
 * TaskIFImpl.copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities_aroundBody196
 * and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure197 extends AroundClosure{

	public TaskIFImpl$AjcClosure197(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The five slots are read in order as TaskIFImpl, Company, int, int and JoinPoint. The
		// ints are unwrapped from their boxed form by Conversions.intValue.
		TaskIFImpl.copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities_aroundBody196((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.tm.data.Company) state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]),(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
