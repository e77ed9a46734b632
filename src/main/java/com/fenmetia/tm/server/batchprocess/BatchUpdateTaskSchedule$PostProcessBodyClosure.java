/*
 * Around-advice closure whose run casts the first runtime argument to BatchUpdateTaskSchedule and
 * calls its postProcessWithRefresh with the task list and join point held in the closure's state
 * array.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchUpdateTaskSchedule$PostProcessBodyClosure extends AroundClosure {
    public BatchUpdateTaskSchedule$PostProcessBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        ((BatchUpdateTaskSchedule)args[0]).postProcessWithRefresh((List)state[1], (JoinPoint)state[2]);
        return null;
    }
}
