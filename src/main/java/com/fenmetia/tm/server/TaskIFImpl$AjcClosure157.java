/*
 * Resumes an intercepted defineTasksSequence call for around advice, reading the TaskIFImpl and
 * all other arguments from the captured state and ignoring args.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure157 extends AroundClosure {
    public TaskIFImpl$AjcClosure157(Object[] state){super(state);}
    
    public Object run(Object[] args) {
        Object[] state = super.state;
          // Returns null because the body is void.
          TaskIFImpl.defineTasksSequence_aroundBody156((com.fenmetia.tm.server.TaskIFImpl)state[0],(com.fenmetia.tm.data.Company)state[1],(com.fenmetia.tm.data.User)state[2],(com.fenmetia.tm.data.Project)state[3],(com.fenmetia.framework.servlet.FormSetting)state[4],(com.fenmetia.tm.server.ProjectPath)state[5],(JoinPoint)state[6]);
          return null; }			
}
