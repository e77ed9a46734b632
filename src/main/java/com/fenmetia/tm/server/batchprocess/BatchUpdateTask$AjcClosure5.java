/*
 * AspectJ around-closure for doProcess_aroundBody4, taking the BatchUpdateTask from the first
 * argument of run and the join point from its captured state.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchUpdateTask$AjcClosure5 extends AroundClosure {
    public BatchUpdateTask$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BatchUpdateTask.doProcess_aroundBody4(
            (BatchUpdateTask) args[0], (JoinPoint) state[1]);
        return null;
    }
}
