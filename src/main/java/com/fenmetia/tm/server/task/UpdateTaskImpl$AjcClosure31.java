/*
 * Calls UpdateTaskImpl.computeProjPerformance_aroundBody30 when run and returns null.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure31 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure31(final Object[] rfs) {
        // The array becomes this.state and is read by position.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // Every value comes from state: slot 0 is the UpdateTaskImpl. Slots 3 to 5 are unboxed to
        // int, slots 6 and 7 to boolean, and slot 8 is the JoinPoint.
        UpdateTaskImpl.computeProjPerformance_aroundBody30((UpdateTaskImpl)ajc$rfs[0], (Company)ajc$rfs[1], (Project)ajc$rfs[2], Conversions.intValue(ajc$rfs[3]), Conversions.intValue(ajc$rfs[4]), Conversions.intValue(ajc$rfs[5]), Conversions.booleanValue(ajc$rfs[6]), Conversions.booleanValue(ajc$rfs[7]), (JoinPoint)ajc$rfs[8]);
        return null;
    }
}
