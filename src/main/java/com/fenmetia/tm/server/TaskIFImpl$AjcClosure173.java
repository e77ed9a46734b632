/*
 * Resumes an intercepted createSCLog call for around advice and boxes the body's int result, since
 * run must return an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure173 extends AroundClosure {
    public TaskIFImpl$AjcClosure173(Object[] state){super(state);}
    
    public Object run(Object[] args) {
        Object[] state = super.state;
         // Slots 0 and 1 are both TaskIFImpl, slots 2 to 6 unbox to int, slots 7 to 9 are Strings
         // and slot 10 the JoinPoint; args is not read.
         return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.createSCLog_aroundBody172((com.fenmetia.tm.server.TaskIFImpl)state[0],(com.fenmetia.tm.server.TaskIFImpl)state[1],
                 org.aspectj.runtime.internal.Conversions.intValue(state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]),
                 org.aspectj.runtime.internal.Conversions.intValue(state[4]),
                 org.aspectj.runtime.internal.Conversions.intValue(state[5]),
                 org.aspectj.runtime.internal.Conversions.intValue(state[6]),
                 (java.lang.String)state[7],(java.lang.String)state[8],
                 (java.lang.String)state[9],(JoinPoint)state[10]));
    }
	
}
