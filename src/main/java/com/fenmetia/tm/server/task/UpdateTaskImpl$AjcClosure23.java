/*
 * Calls UpdateTaskImpl.postProcess_aroundBody22 when run and returns null.
 */
package com.fenmetia.tm.server.task;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateTaskImpl$AjcClosure23 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure23(final Object[] rfs) {
        // The array becomes this.state.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // All three values come from state: slot 0 is the UpdateTaskImpl, slot 1 the
        // PostProcessArguments, and slot 2 the JoinPoint.
        UpdateTaskImpl.postProcess_aroundBody22((UpdateTaskImpl)ajc$rfs[0], (UpdateTaskImpl.PostProcessArguments)ajc$rfs[1], (JoinPoint)ajc$rfs[2]);
        return null;
    }
}
