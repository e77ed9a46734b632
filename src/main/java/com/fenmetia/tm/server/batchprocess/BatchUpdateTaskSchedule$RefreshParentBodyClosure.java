/*
 * Around-advice closure whose run casts the first runtime argument to BatchUpdateTaskSchedule and
 * passes it, with the join point from state slot 1, to refreshParentPercentCompletionInPeriodBody.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchUpdateTaskSchedule$RefreshParentBodyClosure extends AroundClosure {
    public BatchUpdateTaskSchedule$RefreshParentBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        BatchUpdateTaskSchedule.refreshParentPercentCompletionInPeriodBody((BatchUpdateTaskSchedule)args[0], (JoinPoint)state[1]);
        return null;
    }
}
