/*
 * Resumes an intercepted defineTasksSequence call for around advice, passing the Company, User,
 * Project, FormSetting, ProjectPath and JoinPoint captured in state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure155 extends AroundClosure {
    public TaskIFImpl$AjcClosure155(Object[] state){super(state);}
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target comes from args[0], so the instance handed to run by the advice replaces
        // whatever state[0] holds; the void body leaves run returning null.
        TaskIFImpl.defineTasksSequence_aroundBody154((com.fenmetia.tm.server.TaskIFImpl)args[0],
                                                    (com.fenmetia.tm.data.Company)state[1],
                                                    (com.fenmetia.tm.data.User)state[2],
                                                    (com.fenmetia.tm.data.Project)state[3],
                                                    (com.fenmetia.framework.servlet.FormSetting)state[4],
                                                    (com.fenmetia.tm.server.ProjectPath)state[5],
                                                    (JoinPoint)state[6]);
        return null; }			
}
