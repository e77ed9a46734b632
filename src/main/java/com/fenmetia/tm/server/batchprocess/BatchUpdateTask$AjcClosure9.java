/*
 * AspectJ around-closure for postProcess_aroundBody8, taking the BatchUpdateTask from the first
 * argument of run and the list and join point from its captured state.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchUpdateTask$AjcClosure9 extends AroundClosure {
    public BatchUpdateTask$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BatchUpdateTask.postProcess_aroundBody8(
            (BatchUpdateTask) args[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }
}
