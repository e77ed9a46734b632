/*
 * Resumes an intercepted batchUpdateTask call for around advice, reading all eight arguments, the
 * TaskIFImpl included, from the captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure147 extends AroundClosure {

	public TaskIFImpl$AjcClosure147(Object[] state) {
		super(state);
	}

	public Object run(Object[] ajc$args) {
		Object[] state = super.state;
                // Slot 4 is unboxed to boolean and slot 5 to int; null is returned since the body
                // is void.
                TaskIFImpl.batchUpdateTask_aroundBody146((com.fenmetia.tm.server.TaskIFImpl)state[0],(com.fenmetia.tm.data.User)state[1],(com.fenmetia.tm.data.Company)state[2],(com.fenmetia.tm.data.Project)state[3],org.aspectj.runtime.internal.Conversions.booleanValue(state[4]),org.aspectj.runtime.internal.Conversions.intValue(state[5]),(com.fenmetia.framework.servlet.FormSetting)state[6],(JoinPoint)state[7]);
		return null;
	}
}
