/*
 * AspectJ around-closure for doProcess_aroundBody6, taking the BatchUpdateTask and the join point
 * from its captured state, then returning null.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchUpdateTask$AjcClosure7 extends AroundClosure {
    public BatchUpdateTask$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BatchUpdateTask.doProcess_aroundBody6(
            (BatchUpdateTask) state[0], (JoinPoint) state[1]);
        return null;
    }
}
