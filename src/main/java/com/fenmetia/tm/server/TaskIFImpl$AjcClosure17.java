/*
 * Resumes an intercepted updateHasTaskFlag call for around advice, passing two TaskIFImpl slots,
 * four ints, one boolean and the JoinPoint from state to the static body.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure17 extends AroundClosure {
    public TaskIFImpl$AjcClosure17(Object[] state){super(state);}    
    public Object run(Object[] args) { 
        Object[] state = super.state;
        // args is never read; slots 2 to 5 unbox to int, slot 6 to boolean, and null is returned.
        TaskIFImpl.updateHasTaskFlag_aroundBody16((com.fenmetia.tm.server.TaskIFImpl)state[0],(com.fenmetia.tm.server.TaskIFImpl)state[1],org.aspectj.runtime.internal.Conversions.intValue(state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]),org.aspectj.runtime.internal.Conversions.intValue(state[4]),org.aspectj.runtime.internal.Conversions.intValue(state[5]),org.aspectj.runtime.internal.Conversions.booleanValue(state[6]),(JoinPoint)state[7]);
        return null;
    }			
}
