/*
 * Stores an argument array and, when run, calls UpdateTaskImpl.updateLuceneIndex_aroundBody18 with
 * it, returning null.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateTaskImpl$AjcClosure19 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure19(final Object[] rfs) {
        // The array becomes this.state.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // Slots 0 and 1 are cast to UpdateTaskImpl, slot 2 to Company, slot 3 to TaskBase and slot
        // 4 to JoinPoint.
        UpdateTaskImpl.updateLuceneIndex_aroundBody18((UpdateTaskImpl)ajc$rfs[0], (UpdateTaskImpl)ajc$rfs[1], (Company)ajc$rfs[2], (TaskBase)ajc$rfs[3], (JoinPoint)ajc$rfs[4]);
        return null;
    }
}
