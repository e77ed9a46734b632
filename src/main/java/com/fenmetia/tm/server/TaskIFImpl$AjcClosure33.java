/*
 * Passes a stored postProcess call, a BatchCreateTask plus a List, to postProcess_aroundBody32
 * when around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.server.batchprocess.BatchCreateTask;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure33 extends AroundClosure {

    public TaskIFImpl$AjcClosure33(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The List is cast as a raw type, so its element type is not checked here. Null is
        // returned for the void body.
        TaskIFImpl.postProcess_aroundBody32((TaskIFImpl) state[0], (BatchCreateTask) state[1], (List) state[2], (JoinPoint) state[3]);
        return null;
    }
}
