/*
 * Resumes an intercepted doProcess call for a BatchUpdateTask, calling the static body with the
 * TaskIFImpl, the task and the JoinPoint held in state, then returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.server.batchprocess.BatchUpdateTask;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure141 extends AroundClosure {
    public TaskIFImpl$AjcClosure141(Object[] state){super(state);}
    public Object run(Object[] ajc$args) {
        Object[] state = super.state;
      TaskIFImpl.doProcess_aroundBody140((com.fenmetia.tm.server.TaskIFImpl)state[0],(BatchUpdateTask)state[1],(JoinPoint)state[2]);  return null; }			
}
