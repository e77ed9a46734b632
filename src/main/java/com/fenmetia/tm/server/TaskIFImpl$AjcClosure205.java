/*
 * AspectJ around closure that proceeds into TaskIFImpl.createSCLogAttachment_aroundBody204 and
 * returns its int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure205 extends AroundClosure{

	public TaskIFImpl$AjcClosure205(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The seven slots are read in order as TaskIFImpl, FormSetting, Company, int, int,
		// UploadedFile and JoinPoint. The int result is boxed by Conversions.intObject for run's
		// Object return.
		return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.createSCLogAttachment_aroundBody204((com.fenmetia.tm.server.TaskIFImpl) state[0], (com.fenmetia.framework.servlet.FormSetting) state[1], (com.fenmetia.tm.data.Company) state[2], org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), (com.fenmetia.tm.server.file.UploadedFile) state[5],(org.aspectj.lang.JoinPoint) state[6]));
	}
}
