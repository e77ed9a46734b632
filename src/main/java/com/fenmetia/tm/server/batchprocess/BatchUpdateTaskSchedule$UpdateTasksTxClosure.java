/*
 * Around-advice closure whose run takes the target, task list, two boxed ints and the join point
 * from state slots 0 to 4. It unboxes the ints with Conversions.intValue, then calls the static
 * updateTasksTx.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BatchUpdateTaskSchedule$UpdateTasksTxClosure extends AroundClosure {
    public BatchUpdateTaskSchedule$UpdateTasksTxClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        BatchUpdateTaskSchedule.updateTasksTx((BatchUpdateTaskSchedule)state[0], (List)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
