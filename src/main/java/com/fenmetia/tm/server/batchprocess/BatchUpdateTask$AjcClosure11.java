/*
 * AspectJ around-closure that calls postProcess_aroundBody10 with the task, the task list and the
 * join point taken from its captured state, then returns null.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchUpdateTask$AjcClosure11 extends AroundClosure {
    public BatchUpdateTask$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BatchUpdateTask.postProcess_aroundBody10(
            (BatchUpdateTask) state[0], (List) state[1],
            (JoinPoint) state[2]);
        return null;
    }
}
