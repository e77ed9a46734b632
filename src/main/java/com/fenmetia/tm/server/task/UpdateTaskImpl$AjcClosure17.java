/*
 * Stores an argument array and, when run, calls UpdateTaskImpl.computeProjPerformance_aroundBody16
 * with its slots converted, returning null.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure17 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure17(final Object[] rfs) {
        // The array becomes this.state and is read by position in run.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // Slots 0 and 1 are cast to UpdateTaskImpl and slots 4 to 6 unboxed to int. Slots 7 and 8
        // are unboxed to boolean, and slot 9 is the JoinPoint.
        UpdateTaskImpl.computeProjPerformance_aroundBody16((UpdateTaskImpl)ajc$rfs[0], (UpdateTaskImpl)ajc$rfs[1], (Company)ajc$rfs[2], (Project)ajc$rfs[3], Conversions.intValue(ajc$rfs[4]), Conversions.intValue(ajc$rfs[5]), Conversions.intValue(ajc$rfs[6]), Conversions.booleanValue(ajc$rfs[7]), Conversions.booleanValue(ajc$rfs[8]), (JoinPoint)ajc$rfs[9]);
        return null;
    }
}
