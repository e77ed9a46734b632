/*
 * AspectJ around-closure for BatchCreateTask's createTasks. run ignores its own arguments and
 * takes every value from the captured state array, unboxing the two int entries with
 * Conversions.intValue. It returns createTasks_aroundBody0's result.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BatchCreateTask$AjcClosure1 extends AroundClosure {
    
    public BatchCreateTask$AjcClosure1(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return 
            BatchCreateTask.createTasks_aroundBody0(
                (BatchCreateTask)state[0], 
                (BatchCreateTask)state[1],
                (List)state[2], 
                Conversions.intValue(state[3]), 
                Conversions.intValue(state[4]), 
                (JoinPoint)state[5]);
    }
}
