/*
 * AspectJ around closure that proceeds into TaskIFImpl.createSCLogAttachment_aroundBody202 and
 * returns its int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure203 extends AroundClosure{

	public TaskIFImpl$AjcClosure203(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slot 1 is a FormSetting, 2 a Company, 3 and 4 are boxed ints, 5 is an UploadedFile
		// and 6 the JoinPoint. Conversions.intObject wraps the int result in an Integer.
		return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.createSCLogAttachment_aroundBody202((com.fenmetia.tm.server.TaskIFImpl) args[0], (com.fenmetia.framework.servlet.FormSetting) state[1], (com.fenmetia.tm.data.Company) state[2], org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), (com.fenmetia.tm.server.file.UploadedFile) state[5],(org.aspectj.lang.JoinPoint) state[6]));
	}
}
