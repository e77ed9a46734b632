/*
 * Resumes an intercepted getTaskBase call for around advice and returns the body's result as an
 * Object, unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure159 extends AroundClosure {
    public TaskIFImpl$AjcClosure159(Object[] state){super(state);}
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Both slot 0 and slot 1 are cast to TaskIFImpl, and slots 2 and 3 are unboxed to int;
        // args is not read.
        return TaskIFImpl.getTaskBase_aroundBody158((com.fenmetia.tm.server.TaskIFImpl)state[0],
                                                    (com.fenmetia.tm.server.TaskIFImpl)state[1],
                                                    org.aspectj.runtime.internal.Conversions.intValue(state[2]),
                                                    org.aspectj.runtime.internal.Conversions.intValue(state[3]),
                                                    (JoinPoint)state[4]); 
    }			
}
