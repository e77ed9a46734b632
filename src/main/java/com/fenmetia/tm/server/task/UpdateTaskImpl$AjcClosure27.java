/*
 * Calls UpdateTaskImpl.updateLuceneIndex_aroundBody26 when run and returns null.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateTaskImpl$AjcClosure27 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure27(final Object[] rfs) {
        // The array becomes this.state.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // All values come from state: slot 0 is the UpdateTaskImpl, followed by the Company, the
        // TaskBase and the JoinPoint in slots 1 to 3.
        UpdateTaskImpl.updateLuceneIndex_aroundBody26((UpdateTaskImpl)ajc$rfs[0], (Company)ajc$rfs[1], (TaskBase)ajc$rfs[2], (JoinPoint)ajc$rfs[3]);
        return null;
    }
}
