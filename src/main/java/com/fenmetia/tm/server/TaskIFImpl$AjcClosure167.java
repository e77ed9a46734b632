/*
 * Resumes an intercepted createScheduleDraft call for around advice, reading every argument from
 * state and boxing the body's int result into an Integer object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure167 extends AroundClosure {
    public TaskIFImpl$AjcClosure167(Object[] state){super(state);}
    
     public Object run(Object[] args) {
         
         Object[] state = super.state;
        // args is unused; state[0] supplies the TaskIFImpl and slots 1, 4 and 5 unbox to int.
        return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.createScheduleDraft_aroundBody166((com.fenmetia.tm.server.TaskIFImpl)state[0],org.aspectj.runtime.internal.Conversions.intValue(state[1]),(com.fenmetia.tm.data.Project)state[2],(java.lang.String)state[3],org.aspectj.runtime.internal.Conversions.intValue(state[4]),org.aspectj.runtime.internal.Conversions.intValue(state[5]),(java.lang.String)state[6],(JoinPoint)state[7]));
    }			
}
