/*
 * Resumes an intercepted createScheduleActivity call for around advice, passing seven ints, a
 * String and the JoinPoint from state to the static body.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure179 extends AroundClosure {
	public TaskIFImpl$AjcClosure179(Object[] state){super(state);}
    
    public Object run(Object[] args) { 
        Object[] state = super.state;
       // The TaskIFImpl target is args[0]; state[1] to state[7] unbox to int and state[8] is cast
       // to String, and null is returned as the body is void.
       TaskIFImpl.createScheduleActivity_aroundBody178((com.fenmetia.tm.server.TaskIFImpl)args[0],org.aspectj.runtime.internal.Conversions.intValue(state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]),org.aspectj.runtime.internal.Conversions.intValue(state[4]),org.aspectj.runtime.internal.Conversions.intValue(state[5]),org.aspectj.runtime.internal.Conversions.intValue(state[6]),org.aspectj.runtime.internal.Conversions.intValue(state[7]),(java.lang.String)state[8],(JoinPoint)state[9]); 
    return null; }
    
	
}
