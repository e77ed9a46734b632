/*
 * AspectJ around closure that proceeds into TaskIFImpl.batchUpdateTaskSchedule_aroundBody226 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure227 extends AroundClosure{

	public TaskIFImpl$AjcClosure227(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slots 1 to 3 are Company, User and Project, slot 4 is a boxed int, slot 5 a
		// FormSetting, slot 6 a CtuResourceBundle and slot 7 the JoinPoint.
		TaskIFImpl.batchUpdateTaskSchedule_aroundBody226((com.fenmetia.tm.server.TaskIFImpl) args[0], (com.fenmetia.tm.data.Company) state[1], (com.fenmetia.tm.data.User) state[2], (com.fenmetia.tm.data.Project) state[3], org.aspectj.runtime.internal.Conversions.intValue(state[4]), (com.fenmetia.framework.servlet.FormSetting) state[5], (com.fenmetia.framework.common.CtuResourceBundle) state[6],(org.aspectj.lang.JoinPoint) state[7]);
		return null;
	}
}
