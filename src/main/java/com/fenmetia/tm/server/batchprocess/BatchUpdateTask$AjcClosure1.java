/*
 * AspectJ around-closure that runs updateTasks_aroundBody0 with values from its captured state:
 * two BatchUpdateTask references, the task list, two ints unboxed with Conversions.intValue, and
 * the join point.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BatchUpdateTask$AjcClosure1 extends AroundClosure {
    public BatchUpdateTask$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BatchUpdateTask.updateTasks_aroundBody0(
            (BatchUpdateTask) state[0],
            (BatchUpdateTask) state[1], (List) state[2],
            Conversions.intValue(state[3]), Conversions.intValue(state[4]),
            (JoinPoint) state[5]);
        return null;
    }
}
