/*
 * AspectJ around closure that proceeds into TaskIFImpl.batchUpdateTaskSchedule_aroundBody228 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure229 extends AroundClosure{

	public TaskIFImpl$AjcClosure229(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The eight slots are read in order as TaskIFImpl, Company, User, Project, int,
		// FormSetting, CtuResourceBundle and JoinPoint. A mismatch in any slot throws
		// ClassCastException.
		TaskIFImpl.batchUpdateTaskSchedule_aroundBody228((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.tm.data.Company) state[1], (com.fenmetia.tm.data.User) state[2], (com.fenmetia.tm.data.Project) state[3], org.aspectj.runtime.internal.Conversions.intValue(state[4]), (com.fenmetia.framework.servlet.FormSetting) state[5], (com.fenmetia.framework.common.CtuResourceBundle) state[6],(org.aspectj.lang.JoinPoint) state[7]);
		return null;
	}
}
