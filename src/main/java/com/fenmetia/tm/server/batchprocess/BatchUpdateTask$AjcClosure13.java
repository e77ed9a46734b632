/*
 * AspectJ around-closure for updateTasks_aroundBody12. The BatchUpdateTask comes from the first
 * argument passed to run, while the list, the two unboxed ints and the join point come from the
 * captured state.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BatchUpdateTask$AjcClosure13 extends AroundClosure {
    public BatchUpdateTask$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BatchUpdateTask.updateTasks_aroundBody12(
            (BatchUpdateTask) args[0], (List) state[1],
            Conversions.intValue(state[2]), Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
        return null;
    }
}
