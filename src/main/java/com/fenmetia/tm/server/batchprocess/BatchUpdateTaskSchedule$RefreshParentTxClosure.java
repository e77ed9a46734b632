/*
 * Around-advice closure whose run passes the target in state slot 0 and the join point in slot 1
 * to the static refreshParentPercentCompletionInPeriodTx, then returns null.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchUpdateTaskSchedule$RefreshParentTxClosure extends AroundClosure {
    public BatchUpdateTaskSchedule$RefreshParentTxClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        BatchUpdateTaskSchedule.refreshParentPercentCompletionInPeriodTx((BatchUpdateTaskSchedule)state[0], (JoinPoint)state[1]);
        return null;
    }
}
