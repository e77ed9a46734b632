/*
 * Around-advice closure whose run casts state slots 0 and 1 to BatchUpdateTaskSchedule and passes
 * both, with the join point in slot 2, to the static refreshParentPercentCompletionInPeriodCall.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchUpdateTaskSchedule$RefreshParentCallClosure extends AroundClosure {
    public BatchUpdateTaskSchedule$RefreshParentCallClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        BatchUpdateTaskSchedule.refreshParentPercentCompletionInPeriodCall((BatchUpdateTaskSchedule)state[0], (BatchUpdateTaskSchedule)state[1], (JoinPoint)state[2]);
        return null;
    }
}
