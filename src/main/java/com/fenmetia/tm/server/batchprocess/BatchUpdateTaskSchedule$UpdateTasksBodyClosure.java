/*
 * Around-advice closure whose run takes its target from the first runtime argument and takes the
 * task list, two boxed ints and the join point from its state array. It unboxes the ints with
 * Conversions.intValue before calling updateTasksBody.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BatchUpdateTaskSchedule$UpdateTasksBodyClosure extends AroundClosure {
    public BatchUpdateTaskSchedule$UpdateTasksBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        BatchUpdateTaskSchedule.updateTasksBody((BatchUpdateTaskSchedule)args[0], (List)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
