/*
 * Resumes an intercepted postProcess call for around advice, passing the captured TaskIFImpl,
 * BatchUpdateTask, raw List and JoinPoint to the static body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.server.batchprocess.BatchUpdateTask;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure143 extends AroundClosure {

	public TaskIFImpl$AjcClosure143(Object[] state) {
		super(state);
	}

	public Object run(Object[] ajc$args) {
		Object[] state = super.state;
                
                // The List is cast without a type parameter, so its elements are not checked here.
                TaskIFImpl.postProcess_aroundBody142((com.fenmetia.tm.server.TaskIFImpl)state[0],(BatchUpdateTask)state[1],(List)state[2],(JoinPoint)state[3]);
		return null;
	}
}
