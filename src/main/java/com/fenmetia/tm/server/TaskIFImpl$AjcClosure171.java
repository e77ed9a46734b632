/*
 * Resumes an intercepted createCurrentScheduleDraft call for around advice, reading the
 * TaskIFImpl, int and ProjectBase from state and boxing the int the body returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure171 extends AroundClosure {
    public TaskIFImpl$AjcClosure171(Object[] state){super(state);}
    
     public Object run(Object[] args) {
        Object[] state = super.state;
        return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.createCurrentScheduleDraft_aroundBody170((com.fenmetia.tm.server.TaskIFImpl)state[0],org.aspectj.runtime.internal.Conversions.intValue(state[1]),(com.fenmetia.tm.data.ProjectBase)state[2],(JoinPoint)state[3]));
    }			
}
