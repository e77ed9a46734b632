/*
 * Around-advice closure whose run passes the target, task list and join point held in its state
 * array to the static BatchUpdateTaskSchedule.postProcessTx, then returns null.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchUpdateTaskSchedule$PostProcessTxClosure extends AroundClosure {
    public BatchUpdateTaskSchedule$PostProcessTxClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        BatchUpdateTaskSchedule.postProcessTx((BatchUpdateTaskSchedule)state[0], (List)state[1], (JoinPoint)state[2]);
        return null;
    }
}
