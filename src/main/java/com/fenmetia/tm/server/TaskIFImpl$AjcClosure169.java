/*
 * Resumes an intercepted createCurrentScheduleDraft call for around advice: the target comes from
 * args[0], state supplies an int and a ProjectBase, and the int result is boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure169 extends AroundClosure {
    public TaskIFImpl$AjcClosure169 (Object[] state) {super(state);}
 
     public Object run(Object[] args) {
        Object[] state = super.state;
        return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.createCurrentScheduleDraft_aroundBody168((com.fenmetia.tm.server.TaskIFImpl)args[0],org.aspectj.runtime.internal.Conversions.intValue(state[1]),(com.fenmetia.tm.data.ProjectBase)state[2],(JoinPoint)state[3]));
    }			
}
