/*
 * Stores an argument array and, when run, calls
 * UpdateTaskImpl.refreshPercentCompletionInPeriod_aroundBody10 with the slots converted to its
 * parameter types, returning null.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure11 extends AroundClosure {
    /**
     * The array becomes this.state and must list values in the order run reads them.
     */
    public UpdateTaskImpl$AjcClosure11(final Object[] rfs) {
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // Slots 0 and 1 are cast to UpdateTaskImpl and slot 7 unboxed to int. Slot 8 is passed on
        // as a ValidationException object, slot 9 becomes an int, slots 10 to 12 become booleans,
        // and slot 13 is the JoinPoint.
        UpdateTaskImpl.refreshPercentCompletionInPeriod_aroundBody10((UpdateTaskImpl)ajc$rfs[0], (UpdateTaskImpl)ajc$rfs[1], (User)ajc$rfs[2], (Company)ajc$rfs[3], (Project)ajc$rfs[4], (TaskBase)ajc$rfs[5], (FormSetting)ajc$rfs[6], Conversions.intValue(ajc$rfs[7]), (ValidationException)ajc$rfs[8], Conversions.intValue(ajc$rfs[9]), Conversions.booleanValue(ajc$rfs[10]), Conversions.booleanValue(ajc$rfs[11]), Conversions.booleanValue(ajc$rfs[12]), (JoinPoint)ajc$rfs[13]);
        return null;
    }
}
