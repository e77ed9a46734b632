/*
 * Calls UpdateTaskImpl.resetHasTaskAndContainsTaskFlag_aroundBody2 when run and returns null.
 */
package com.fenmetia.tm.server.task;

import java.sql.Connection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure3 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure3(final Object[] rfs) {
        // The array becomes this.state.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // Slots 0 and 1 are cast to UpdateTaskImpl and slots 2 to 6 unboxed to int. Slot 7 is
        // passed on as the JDBC Connection and slot 8 as the JoinPoint.
        UpdateTaskImpl.resetHasTaskAndContainsTaskFlag_aroundBody2((UpdateTaskImpl)ajc$rfs[0], (UpdateTaskImpl)ajc$rfs[1], Conversions.intValue(ajc$rfs[2]), Conversions.intValue(ajc$rfs[3]), Conversions.intValue(ajc$rfs[4]), Conversions.intValue(ajc$rfs[5]), Conversions.intValue(ajc$rfs[6]), (Connection)ajc$rfs[7], (JoinPoint)ajc$rfs[8]);
        return null;
    }
}
