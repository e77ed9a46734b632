/*
 * Resumes an intercepted updateTaskCount call for around advice using only the captured state: two
 * TaskIFImpl slots, two ints, three booleans and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure15 extends AroundClosure {
    public TaskIFImpl$AjcClosure15(Object[] state){super(state);}

     public Object run(Object[] args) {
         Object[] state = super.state;
            // The args parameter is never read, and null goes back because the body has no result.
            TaskIFImpl.updateTaskCount_aroundBody14((com.fenmetia.tm.server.TaskIFImpl)state[0],(com.fenmetia.tm.server.TaskIFImpl)state[1],org.aspectj.runtime.internal.Conversions.intValue(state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]),org.aspectj.runtime.internal.Conversions.booleanValue(state[4]),org.aspectj.runtime.internal.Conversions.booleanValue(state[5]),org.aspectj.runtime.internal.Conversions.booleanValue(state[6]),(JoinPoint)state[7]);
     return null; }			
}
