/*
 * AspectJ around-closure for updateTasks_aroundBody14. It reads the task, the list, two ints
 * unboxed via Conversions.intValue and the join point from its captured state, then returns null.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BatchUpdateTask$AjcClosure15 extends AroundClosure {
    public BatchUpdateTask$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BatchUpdateTask.updateTasks_aroundBody14(
            (BatchUpdateTask) state[0], (List) state[1],
            Conversions.intValue(state[2]), Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
        return null;
    }
}
