/*
 * AspectJ around-closure for log_aroundBody18, taking both the BatchUpdateTask and the join point
 * from its captured state, then returning null.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchUpdateTask$AjcClosure19 extends AroundClosure {
    public BatchUpdateTask$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BatchUpdateTask.log_aroundBody18(
            (BatchUpdateTask) state[0], (JoinPoint) state[1]);
        return null;
    }
}
