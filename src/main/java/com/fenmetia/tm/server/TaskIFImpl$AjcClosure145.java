/*
 * Resumes an intercepted batchUpdateTask call for around advice, unpacking User, Company, Project,
 * a boolean, an int, FormSetting and JoinPoint from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure145 extends AroundClosure {

	public TaskIFImpl$AjcClosure145(Object[] state) {
		super(state);
	}
 
	public Object run(Object[] ajc$args) { 

		Object[] state = super.state; 
                // The target TaskIFImpl is taken from ajc$args[0] rather than state[0], and
                // state[0] is left unread.
                TaskIFImpl.batchUpdateTask_aroundBody144((com.fenmetia.tm.server.TaskIFImpl)ajc$args[0],(com.fenmetia.tm.data.User)state[1],(com.fenmetia.tm.data.Company)state[2],(com.fenmetia.tm.data.Project)state[3],org.aspectj.runtime.internal.Conversions.booleanValue(state[4]),org.aspectj.runtime.internal.Conversions.intValue(state[5]),(com.fenmetia.framework.servlet.FormSetting)state[6],(JoinPoint)state[7]);
		return null;
	}
}
