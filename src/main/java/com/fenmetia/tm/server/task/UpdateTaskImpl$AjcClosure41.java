/*
 * Calls UpdateTaskImpl.resetHasTaskAndContainsTaskFlag_aroundBody40 when run and returns null.
 */
package com.fenmetia.tm.server.task;

import java.sql.Connection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure41 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure41(final Object[] rfs) {
        // The array becomes this.state.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // The UpdateTaskImpl comes from element 0 of run's argument. State slots 1 to 5 are
        // unboxed to int, slot 6 is the JDBC Connection, and slot 7 is the JoinPoint.
        UpdateTaskImpl.resetHasTaskAndContainsTaskFlag_aroundBody40((UpdateTaskImpl)array[0], Conversions.intValue(ajc$rfs[1]), Conversions.intValue(ajc$rfs[2]), Conversions.intValue(ajc$rfs[3]), Conversions.intValue(ajc$rfs[4]), Conversions.intValue(ajc$rfs[5]), (Connection)ajc$rfs[6], (JoinPoint)ajc$rfs[7]);
        return null;
    }
}
