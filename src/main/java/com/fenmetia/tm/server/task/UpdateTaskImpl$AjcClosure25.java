/*
 * Calls UpdateTaskImpl.updateLuceneIndex_aroundBody24 when run and returns null.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateTaskImpl$AjcClosure25 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure25(final Object[] rfs) {
        // The array becomes this.state.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // The UpdateTaskImpl comes from element 0 of run's argument. The Company, TaskBase and
        // JoinPoint come from state slots 1 to 3.
        UpdateTaskImpl.updateLuceneIndex_aroundBody24((UpdateTaskImpl)array[0], (Company)ajc$rfs[1], (TaskBase)ajc$rfs[2], (JoinPoint)ajc$rfs[3]);
        return null;
    }
}
