/*
 * Calls UpdateTaskImpl.postProcess_aroundBody20 when run and returns null.
 */
package com.fenmetia.tm.server.task;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateTaskImpl$AjcClosure21 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure21(final Object[] rfs) {
        // The array becomes this.state.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // The UpdateTaskImpl instance comes from element 0 of run's argument. The
        // PostProcessArguments and JoinPoint come from state slots 1 and 2.
        UpdateTaskImpl.postProcess_aroundBody20((UpdateTaskImpl)array[0], (UpdateTaskImpl.PostProcessArguments)ajc$rfs[1], (JoinPoint)ajc$rfs[2]);
        return null;
    }
}
