/*
 * AspectJ around-closure for log_aroundBody2, passing two BatchUpdateTask references and the join
 * point, all from its captured state, then returning null.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchUpdateTask$AjcClosure3 extends AroundClosure {
    public BatchUpdateTask$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BatchUpdateTask.log_aroundBody2(
            (BatchUpdateTask) state[0], (BatchUpdateTask) state[1],
            (JoinPoint) state[2]);
        return null;
    }
}
